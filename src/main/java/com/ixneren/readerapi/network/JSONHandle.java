/*
 * Turns JSON response strings from the reader server into entity objects, lists, string arrays or
 * booleans, with one public static method per response shape. Most public methods build a
 * JSONObject and compare a status field (error_code, code or status, depending on the response)
 * with "0". When it differs they throw ErrorMsgException with the server's message; otherwise they
 * map the payload through private helpers such as getJSONBookbase, getVolumeObject with
 * getJSONChapters, getPayModeList and getPiLiangPayDataList. The five null-tolerant getters give
 * defaults for absent or null keys, while direct org.json getters throw JSONException instead. The
 * class holds no fields; apart from logging, its only outside effects are the account data
 * parseLoginResponseMsg writes into AccountUtils and the file length getJSONBookIntroduction
 * stores through DownloadBookTaskManager.
 */
package com.ixneren.readerapi.network;

import android.content.Context;
import android.util.Log;

import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookCardChargeResult;
import com.ixneren.readerapi.entity.BookOrderRecord;
import com.ixneren.readerapi.entity.BookOrderRecordSummary;
import com.ixneren.readerapi.entity.BookPayMode;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.BookbaseType;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeRecord;
import com.ixneren.readerapi.entity.Comment;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.MainCategory;
import com.ixneren.readerapi.entity.MobileCardInfo;
import com.ixneren.readerapi.entity.PaiHang;
import com.ixneren.readerapi.entity.PayMode;
import com.ixneren.readerapi.entity.PiLiangPayData;
import com.ixneren.readerapi.entity.SearchBook;
import com.ixneren.readerapi.entity.SearchKeyWord;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.ShiDu;
import com.ixneren.readerapi.entity.Url;
import com.ixneren.readerapi.entity.VersionInfo;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.YouHuiActionRecord;
import com.ixneren.readerapi.entity.ZhuanTi;
import com.ixneren.readerapi.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据处理工具类
 */
public class JSONHandle {

    /**
     * Returns false when the key is absent or holds JSON null, since isNull covers both cases.
     * Otherwise it defers to org.json's getBoolean, which throws JSONException for a value it
     * cannot read as a boolean.
     */
    private static boolean getBoolean(JSONObject jso, String name) throws JSONException {
        return !jso.isNull(name) ? jso.getBoolean(name) : false;
    }

    /**
     * Absent or null keys give 2, not 0. Every counter, id, amount or result code read through
     * this helper is therefore 2 when the field is missing. Worked: {"amount":null} yields 2 and
     * {"amount":15} yields 15. A present value that getInt cannot read as a number throws
     * JSONException.
     */
    private static int getInt(JSONObject jso, String name) throws JSONException {
        return !jso.isNull(name) ? jso.getInt(name) : 2;
    }

    /**
     * Absent or null keys give 0L. getJSONBookIntroduction relies on this, so a response without
     * fileLength stores a length of 0.
     */
    private static long getLong(JSONObject jso, String name) throws JSONException {
        return !jso.isNull(name) ? jso.getLong(name) : 0l;
    }

    /**
     * Absent or null keys give 0, so a missing field cannot be told apart from a real zero.
     */
    private static double getDouble(JSONObject jso, String name) throws JSONException {
        return !jso.isNull(name) ? jso.getDouble(name) : 0;
    }

    /**
     * Absent or null keys give "", never null, so callers can call equals("0") directly. A present
     * non-string value comes back as its text, so both {"error_code":0} and {"error_code":"0"}
     * yield "0". An empty object yields "", which fails every "0" status test.
     */
    private static String getString(JSONObject jso, String name) throws JSONException {
        return !jso.isNull(name) ? jso.getString(name) : "";
    }

    /**
     * 获取JSON对应的Bookbase，书库分类数据
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<BookbaseType> getJSONBookbaseTypes(String JStr) throws JSONException, ErrorMsgException {
        // Malformed text throws JSONException from the constructor, before the status is examined.
        JSONObject jobject = new JSONObject(JStr);

        List<BookbaseType> topTypes = new ArrayList<BookbaseType>();

        String errorMsg = null;

        // An absent error_code reads as "" and therefore counts as a failure. The server's
        // error_msg, or "" when it is absent, becomes the exception text.
        if (!getString(jobject, "error_code").equals("0")) {
            errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // getJSONArray throws JSONException when "types" is absent or is not an array. A
        // successful response without it therefore fails rather than yielding an empty list.
        JSONArray jbooks = jobject.getJSONArray("types");

        if (jbooks != null) {
            for (int i = 0; i < jbooks.length(); i++) {
                JSONObject jbook = jbooks.getJSONObject(i);
                // Each array element becomes one type in array order, with id and name set to ""
                // when missing.
                BookbaseType toptype = new BookbaseType();
                toptype.setId(getString(jbook, "id"));
                toptype.setName(getString(jbook, "name"));
                topTypes.add(toptype);
            }
        } else {
            return topTypes;
        }
        return topTypes;
    }

    /**
     * Login reads "code" and "error_message", unlike the error_code/error_msg pair most other
     * responses here use. Any code other than "0" raises ErrorMsgException, and the method
     * otherwise always returns true.
     */
    public static boolean parseLoginResponseMsg(String JStr) throws JSONException, ErrorMsgException {
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "code").equals("0")) {
            String errorMsg = getString(jobject, "error_message");
            LogUtil.d(JSONHandle.class, "getJSONBookbase() error = " + errorMsg);
            throw new ErrorMsgException(errorMsg);
        }

        // userInfo must be present as an object; otherwise JSONException is thrown before any
        // account field is written.
        JSONObject jUserInfo = jobject.getJSONObject("userInfo");

        // Fields are written to AccountUtils one at a time. If a later read throws, for example a
        // non-numeric amount, the name, password and email written before it stay stored, while
        // the login flag is never set.
        AccountUtils.setUserName(getString(jUserInfo, "name"));
        AccountUtils.setUserPwd(getString(jUserInfo, "password"));
        AccountUtils.setEmail(getString(jUserInfo, "email"));
        // amount and id go through getInt, so a response that omits either of them stores 2 for
        // it.
        AccountUtils.setAmount(getInt(jUserInfo, "amount"));
        AccountUtils.setUid(getInt(jUserInfo, "id"));
        AccountUtils.setTelNumber(getString(jUserInfo, "tel"));
        AccountUtils.setHeadBg(getString(jUserInfo, "headBg"));
        // The logged-in flag is set only after every account field has been written without an
        // exception.
        AccountUtils.setLogin(true);
        return true;
    }

    public static String[] parseRegisterResponseMsg(String JStr) throws JSONException, ErrorMsgException {

        // Never throws on a failed registration. The caller receives [code, message] and must
        // interpret the code itself; each part is "" when absent, so {"code":"0"} yields ["0",
        // ""].
        JSONObject jobject = new JSONObject(JStr);

        String errorCode = getString(jobject, "code");
        String errorMsg = getString(jobject, "error_message");

        return new String[] { errorCode, errorMsg };
    }

    public static String[] parseFastRegisterResponseMsg(String JStr) throws JSONException, ErrorMsgException {

        // Stays null, rather than becoming an empty array, whenever code is not "0". Callers must
        // null-check the result.
        String[] info = null;

        JSONObject jobject = new JSONObject(JStr);

        if (getString(jobject, "code").equals("0")) {
            info = new String[3];
            // On success it returns [name, password, id], read with strict getString. A missing
            // field throws JSONException, and a numeric id comes back as its text.
            JSONObject userInfo = jobject.getJSONObject("userInfo");
            info[0] = userInfo.getString("name");
            info[1] = userInfo.getString("password");
            info[2] = userInfo.getString("id");
        }
        return info;
    }

    public static boolean parseAmountPayResponseMsg(String JStr) throws JSONException, ErrorMsgException {

        JSONObject jobject = new JSONObject(JStr);

        // Only the code is checked. Beyond the message read on failure, nothing else in the body
        // is used.
        if (!getString(jobject, "code").equals("0")) {
            String errorMsg = getString(jobject, "error_message");
            throw new ErrorMsgException(errorMsg);
        }
        return true;
    }

    /**
     * 获取JSON对应的VoiceBookbase，书库数据
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<Bookbase> getJSONVoiceBookbase(Context context, String JStr, String typeId) throws JSONException,
            ErrorMsgException {

        // Voice books use the B*Code and iks* keys of the voice listing rather than the
        // bookId/bookName keys of the text listings.
        List<Bookbase> books = new ArrayList<Bookbase>();
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        JSONObject jobject = new JSONObject(JStr);

        // Same success rule as the other list parsers: any error_code other than "0", including an
        // absent one, throws with error_msg.
        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jbooks = jobject.getJSONArray("bookList");

        if (jbooks != null) {
            for (int i = 0; i < jbooks.length(); i++) {
                JSONObject jbook = jbooks.getJSONObject(i);
                Bookbase topBook = new Bookbase();
                topBook.setBookId(getString(jbook, "BIdNo"));
                topBook.setBookName(getString(jbook, "BNameCode"));
                topBook.setAuthorPenName(getString(jbook, "iksAuthorNameCode"));
                topBook.setCoverImageUrl(getString(jbook, "BImageCode"));
                // mediaCategory must be present as an object in every entry. One entry without it
                // aborts the whole list with JSONException, not just that book.
                JSONObject category = jbook.getJSONObject("mediaCategory");
                topBook.setCategoryName(getString(category, "name"));
                books.add(topBook);
            }
        } else {
            return books;
        }
        return books;
    }

    public static List<ShelfBook> getJSONBookShelf(String JStr) throws JSONException, ErrorMsgException {
        List<ShelfBook> shelfBooks = new ArrayList<ShelfBook>();

        JSONObject jobject = new JSONObject(JStr);
        // The error code is logged before the check, so failures show up in the debug log along
        // with their message.
        String errorCode = getString(jobject, "error_code");
        LogUtil.d(JSONHandle.class, "getJSONBookShelf [error_code] = " + errorCode);
        if (!errorCode.equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            LogUtil.d(JSONHandle.class, " errorMsg = " + errorMsg);
            throw new ErrorMsgException(errorMsg);
        }

        JSONArray bookList = jobject.getJSONArray("dataList");

        if (bookList != null) {

            for (int i = 0; i < bookList.length(); i++) {
                JSONObject book = bookList.getJSONObject(i);
                // Each entry is a new ShelfBook built only from the server row, with tempFlag
                // false.
                ShelfBook shelfBook = new ShelfBook();
                shelfBook.setTempFlag(false);
                shelfBook.setBookId(getString(book, "bookId"));
                shelfBook.setBookName(getString(book, "bookName"));
                shelfBook.setAuthorId(getString(book, "authorId"));
                shelfBook.setAuthorPenname(getString(book, "authorPenname"));
                shelfBook.setCoverImageUrl(getString(book, "coverImageUrl"));
                shelfBook.setLastUpdateChapterId(getString(book, "lastUpdateChapterId"));
                shelfBook.setLastUpdateChapterDate(getString(book, "lastUpdateChapterDate"));
                shelfBook.setChapterCount(getString(book, "chapterCount"));
                shelfBook.setCreateDate(getString(book, "createDate"));
                // The unread count starts equal to chapterCount, alongside an empty last-read
                // chapter id and an update count of "0". Worked: chapterCount "42" gives an unread
                // count of "42".
                shelfBook.setUnReadChapterCount(getString(book, "chapterCount"));
                shelfBook.setLastReadChapterId("");
                shelfBook.setUdpateChapterCount("0");

                shelfBooks.add(shelfBook);
            }

        } else {
            return shelfBooks;
        }
        return shelfBooks;
    }

    /**
     * The context parameter is not read. The method returns the plain name of each list element,
     * in order.
     */
    public static List<String> getJSONHotWords(Context context, String JStr) throws JSONException, ErrorMsgException {
        List<String> hotWords = new ArrayList<String>();

        JSONObject jobject = new JSONObject(JStr);
        String errorCode = getString(jobject, "error_code");
        LogUtil.d(JSONHandle.class, "getJSONHotWords [error_code] = " + errorCode);
        if (!errorCode.equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        JSONArray jList = jobject.getJSONArray("list");

        if (jList != null) {

            for (int i = 0; i < jList.length(); i++) {
                JSONObject book = jList.getJSONObject(i);
                // name is read with strict getString, so an element without a name throws
                // JSONException and no words are returned.
                hotWords.add(book.getString("name"));
            }
        } else {
            return hotWords;
        }
        return hotWords;
    }

    public static String getJSONAddBook(String JStr) throws JSONException, ErrorMsgException {
        String errorMsg = null;
        // Returns a user-facing message instead of throwing: code "1" gives the failure text and
        // "0" the success text. Any other code, including an absent one, returns null, so callers
        // must handle null.
        JSONObject jobject = new JSONObject(JStr);
        String errorCode = getString(jobject, "error_code");
        if (errorCode.equals("1")) {
            errorMsg = "加入书架失败!";
        } else if (errorCode.equals("0")) {
            errorMsg = "加入书架成功!";
        }
        return errorMsg;
    }

    public static boolean getJSONDelBook(String JStr) throws ErrorMsgException {
        try {
            // The parse is wrapped so that malformed JSON surfaces as an ErrorMsgException with
            // the fixed format message; callers then deal with a single exception type.
            JSONObject jobject = new JSONObject(JStr);
            String errorCode = getString(jobject, "error_code");
            // Only code "1" counts as a failure. "0", any other code and an absent code all return
            // true.
            if (errorCode.equals("1")) {
                String errorMsg = getString(jobject, "error_msg");
                throw new ErrorMsgException(errorMsg);
            } else if (errorCode.equals("0")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return true;
    }

    /**
     * 获取JSON对应的Bookbase，书库数据
     * 
     * @param jbooksArray
     * @return
     * @throws JSONException
     */
    private static List<Bookbase> getJSONBookbase(JSONArray jbooksArray) throws JSONException {
        // Shared by getJSONBookList and both ranking parsers. Each element is a wrapper object
        // whose nested "book" holds the base record, while its new* fields override parts of it.
        List<Bookbase> bookList = new ArrayList<Bookbase>();
        if (jbooksArray != null) {

            for (int i = 0; i < jbooksArray.length(); i++) {

                Bookbase bookbase = new Bookbase();
                JSONObject jbook = jbooksArray.getJSONObject(i);
                // The nested "book" object is required; a wrapper without it throws JSONException
                // for the whole array.
                JSONObject jso = jbook.getJSONObject("book");

                // The wrapper's override wins when it is non-empty; otherwise the nested record's
                // value is used. Worked: newBookName "" with book_name "X" gives "X", and
                // newBookName "Y" gives "Y" whatever book_name holds.
                String bookName = getString(jbook, "newBookName");
                String imgUrl = getString(jbook, "newImgUrl");
                // introduction stays null, not "", when shortIntroduction is absent, and there is
                // no fallback to the nested record.
                String introduction = null;
                if (!jbook.isNull("shortIntroduction")) {
                    introduction = getString(jbook, "shortIntroduction");

                }

                if (bookName == null || bookName.length() == 0) {
                    bookName = getString(jso, "book_name");
                }

                if (imgUrl == null || imgUrl.length() == 0) {
                    imgUrl = getString(jso, "img_url");
                }

                // Set only when present, so Bookbase keeps its own default pen name otherwise.
                if (!jso.isNull("author_penname")) {
                    bookbase.setAuthorPenName(getString(jso, "author_penname"));
                }

                // The price is read as text and then parsed, so a numeric 12.5 arrives as "12.5"
                // and becomes 12.5. A present but non-numeric value such as "" makes parseDouble
                // throw NumberFormatException, which this method does not catch, so it reaches the
                // caller.
                if (!jbook.isNull("newPrice")) {
                    bookbase.setPrice(Double.parseDouble(getString(jbook, "newPrice")));
                }

                bookbase.setBookName(bookName);
                bookbase.setCoverImageUrl(imgUrl);
                bookbase.setBookDesp(introduction);
                bookbase.setBookId(getString(jbook, "bookId"));
                // bookCategory supplies both typeId and categoryName. jso is reused for it because
                // the nested book record is no longer needed at this point.
                if (!jbook.isNull("bookCategory")) {
                    jso = jbook.getJSONObject("bookCategory");
                    bookbase.setTypeId(getString(jso, "id"));
                    bookbase.setCategoryName(getString(jso, "name"));
                }
                // Guarded by isNull, so getInt's default of 2 never reaches xmDays; without the
                // key, Bookbase keeps its own value.
                if (!jbook.isNull("xmDays")) {
                    bookbase.setXmDays(getInt(jbook, "xmDays"));
                }
                bookList.add(bookbase);
            }

        } else {
            return bookList;
        }
        return bookList;
    }

    public static List<Bookbase> getJSONBookList(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        // Checks the status, then hands the "books" array to getJSONBookbase, which does all the
        // per-book mapping.
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jbooksArray = jobject.getJSONArray("books");
        return getJSONBookbase(jbooksArray);
    }

    /**
     * 获取JSON对应的排行榜
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<PaiHang> getJSONPaiHangList(String JStr) throws JSONException, ErrorMsgException {
        // Each element of "list" is one ranking with its own name and books; the parsing is done
        // by getPaiHangObject.
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);
        List<PaiHang> paihangList = new ArrayList<PaiHang>();
        JSONObject jobject = new JSONObject(JStr);
        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jArray = jobject.getJSONArray("list");

        if (jArray != null) {
            paihangList = getPaiHangObject(jArray);

        } else {
            return paihangList;
        }
        return paihangList;
    }

    /**
     * 获取JSON对应的精品排行
     * 
     * @param array
     * @return
     * @throws JSONException
     */
    private static List<PaiHang> getJingPinPaiHangObject(JSONArray array) throws JSONException {
        // Unlike getPaiHangObject, each element here is itself an array, and only its first object
        // is read. Worked: [[{"phName":"A","books":[]},{...}]] yields one ranking "A" with an
        // empty book list, and the second object is ignored. An empty inner array makes
        // getJSONObject(0) throw JSONException.
        List<PaiHang> list = new ArrayList<PaiHang>();

        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                JSONArray ar = array.getJSONArray(i);
                PaiHang paiHang = new PaiHang();
                JSONObject o = ar.getJSONObject(0);

                // books must be present as an array, and its entries are parsed with the shared
                // getJSONBookbase rules.
                JSONArray bookArray = o.getJSONArray("books");

                if (bookArray != null) {

                    List<Bookbase> bookList = getJSONBookbase(bookArray);
                    paiHang.setBooks(bookList);
                }
                paiHang.setPhName(getString(o, "phName"));
                list.add(paiHang);
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * 获取排行对应的OBJECT对象
     * 
     * @param array
     * @return
     * @throws JSONException
     */
    private static List<PaiHang> getPaiHangObject(JSONArray array) throws JSONException {
        List<PaiHang> list = new ArrayList<PaiHang>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Here each element is the ranking object itself; a missing "books" array throws
                // JSONException for the whole list.
                JSONObject o = array.getJSONObject(i);
                PaiHang paiHang = new PaiHang();

                JSONArray bookArray = o.getJSONArray("books");

                if (bookArray != null) {

                    List<Bookbase> bookList = getJSONBookbase(bookArray);

                    paiHang.setBooks(bookList);
                }
                paiHang.setPhName(getString(o, "phName"));
                list.add(paiHang);
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * 获取JSON对应的SearchKeyWord，搜索关键字
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<SearchKeyWord> getJSONSearchKeyWords(String JStr) throws JSONException, ErrorMsgException {

        // Each book produces two keywords, the author first and then the book, so n books give 2n
        // entries. Worked: 3 books give 6 entries, with authors at indexes 0, 2 and 4.
        List<SearchKeyWord> keyWords = new ArrayList<SearchKeyWord>();
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jbooks = jobject.getJSONArray("books");

        if (jbooks != null) {

            for (int i = 0; i < jbooks.length(); i++) {
                JSONObject jbook = jbooks.getJSONObject(i);

                SearchKeyWord keyWord = new SearchKeyWord();
                // The author entry carries authorId as its id and no status. The book entry that
                // follows carries status and no id, and both share updateDate.
                keyWord.setId(getString(jbook, "authorId"));
                keyWord.setName(getString(jbook, "authorPenname"));
                keyWord.setUpdateDate(getString(jbook, "updateDate"));
                keyWords.add(keyWord);
                // A new instance is needed before the second add. Reusing the first would put the
                // same object in the list twice, holding the book's values.
                keyWord = new SearchKeyWord();
                keyWord.setName(getString(jbook, "bookName"));
                keyWord.setStatus(getString(jbook, "status"));
                keyWord.setUpdateDate(getString(jbook, "updateDate"));
                keyWords.add(keyWord);
            }
        } else {
            return keyWords;
        }
        return keyWords;
    }

    /**
     * 获取JSON对应的SearchBook，搜索结果图书数据
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<SearchBook> getJSONSearchResult(String JStr) throws JSONException, ErrorMsgException {

        // Each result keeps only bookId, bookName, authorId and authorPenname, each "" when
        // missing.
        List<SearchBook> searchBooks = new ArrayList<SearchBook>();

        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jbooks = jobject.getJSONArray("books");

        if (jbooks != null) {

            for (int i = 0; i < jbooks.length(); i++) {
                JSONObject jbook = jbooks.getJSONObject(i);
                SearchBook item = new SearchBook();
                item.setBookId(getString(jbook, "bookId"));
                item.setBookName(getString(jbook, "bookName"));
                item.setAuthorId(getString(jbook, "authorId"));
                item.setAuthorPanname(getString(jbook, "authorPenname"));
                searchBooks.add(item);
            }
        } else {
            return searchBooks;
        }
        return searchBooks;
    }

    /**
     * 获取Book简介对象，书库数据
     * 
     * @param ctx
     * @param JStr 包括简介与阅读数据的JSON字符串
     * @return
     * @throws ErrorMsgException
     */
    public static IntroductionBook getJSONBookIntroduction(Context ctx, String JStr) throws ErrorMsgException {
        IntroductionBook book = new IntroductionBook();

        try {
            // Inside the try, JSONException and NumberFormatException become ErrorMsgException
            // with the fixed format message. The ErrorMsgException thrown for a non-"0" code is
            // not caught and keeps the server's text.
            JSONObject jobject = new JSONObject(JStr);
            String errorCode = getString(jobject, "error_code");
            LogUtil.d(JSONHandle.class, "getJSONBookIntroduction [error_code] = " + errorCode);
            if (!errorCode.equals("0")) {
                String errorMsg = getString(jobject, "error_msg");
                LogUtil.d(JSONHandle.class, " errorMsg = " + errorMsg);
                throw new ErrorMsgException(errorMsg);
            }
            // The book data sits under "types" as an object, with a required nested "book"; a
            // missing one becomes the format error.
            JSONObject jbook = jobject.getJSONObject("types");
            if (jbook != null) {
                JSONObject jso = jbook.getJSONObject("book");

                // Uses the same override-then-fallback rule as getJSONBookbase, but here the
                // introduction also falls back, to the nested record's introduction.
                String bookName = getString(jbook, "newBookName");
                String imgUrl = getString(jbook, "newImgUrl");
                String introduction = getString(jbook, "newIntroduction");

                if (bookName == null || bookName.length() == 0) {
                    bookName = getString(jso, "book_name");
                }

                if (imgUrl == null || imgUrl.length() == 0) {
                    imgUrl = getString(jso, "img_url");
                }

                if (introduction == null || introduction.length() == 0) {
                    introduction = getString(jso, "introduction");
                }

                book.setAuthorPenname(getString(jso, "author_penname"));
                // newPrice is not guarded here. A missing price becomes "" through getString, so
                // Double.parseDouble throws NumberFormatException, which the handler below reports
                // as "数据格式错误".
                book.setPrice(Double.parseDouble(getString(jbook, "newPrice")));
                book.setBookName(bookName);
                book.setCoverImageUrl(imgUrl);
                book.setIntroduction(introduction);

                book.setBookId(getString(jbook, "bookId"));

                // The channel name is read with strict getString, so a category without name is
                // reported as a format error.
                jso = jbook.getJSONObject("bookCategory");
                book.setBookChannel(jso.getString("name"));

                // An empty or absent freeChapterNum becomes 0. A non-integer text such as "3.0"
                // makes Integer.parseInt throw NumberFormatException, reported as "数据格式错误".
                String freeChapterNum = getString(jbook, "freeChapterNum");
                if (freeChapterNum == null || freeChapterNum.equals("")) {
                    freeChapterNum = "0";
                }

                book.setFreeChapterNum(Integer.parseInt(freeChapterNum));
                // fileLength comes from the top level of the response, not from "types". getLong
                // turns an absent value into 0.
                long fileLength = getLong(jobject, "fileLength");
                book.setFileLength(fileLength);

                Log.v("NULL ERROR", "bookId = " + book.getBookId());
                Log.v("NULL ERROR", "fileLength = " + fileLength);

                // Side effect: this stores the file length under the book id in the download
                // manager's shared state. It runs only after every field has parsed, so a format
                // error stores nothing.
                DownloadBookTaskManager.getInstance(ctx).saveFileLength(book.getBookId(), fileLength);

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return book;
    }

    /**
     * 获取Voice Book简介对象，书库数据
     * 
     * @param ctx
     * @param JStr 包括简介与阅读数据的JSON字符串
     * @return
     * @throws ErrorMsgException
     */
    public static IntroductionBook getJSONVoiceIntroduction(Context ctx, String JStr) throws ErrorMsgException {
        IntroductionBook book = new IntroductionBook();

        try {
            // Same status and error handling as getJSONBookIntroduction, but the book is read from
            // the voice listing's bookList array.
            JSONObject jobject = new JSONObject(JStr);
            String errorCode = getString(jobject, "error_code");
            LogUtil.d(JSONHandle.class, "getJSONBookIntroduction [error_code] = " + errorCode);
            if (!errorCode.equals("0")) {
                String errorMsg = getString(jobject, "error_msg");
                LogUtil.d(JSONHandle.class, " errorMsg = " + errorMsg);
                throw new ErrorMsgException(errorMsg);
            }
            JSONArray jbooksArray = jobject.getJSONArray("bookList");
            if (jbooksArray != null) {
                // Only the first entry is read. An empty bookList makes getJSONObject(0) throw
                // JSONException, which is reported as the format error.
                JSONObject jbook = jbooksArray.getJSONObject(0);
                book.setAuthorPenname(getString(jbook, "iksAuthorNameCode"));
                book.setBookId(getString(jbook, "BIdNo"));
                book.setBookName(getString(jbook, "BNameCode"));
                book.setCoverImageUrl(getString(jbook, "BImageCode"));
                // An absent iksDisPrice becomes "" through getString. parseDouble then throws
                // NumberFormatException, which the handler reports as the format error.
                book.setPrice(Double.parseDouble(getString(jbook, "iksDisPrice")));
                book.setIntroduction(getString(jbook, "iksSimpleDescrCode"));
                // mediaAudioInfo is required. Each entry's address goes into the same index of
                // url, and a missing address is stored as "".
                JSONArray audioInfo = jbook.getJSONArray("mediaAudioInfo");
                String[] url = new String[audioInfo.length()];
                for (int i = 0; i < audioInfo.length(); i++) {
                    JSONObject o = audioInfo.getJSONObject(i);
                    url[i] = getString(o, "audioFileEnAddrCode");
                }
                book.setVoiceUrl(url);
                // The chapter count is the number of audio entries. Worked: 3 mediaAudioInfo items
                // give a url array of length 3 and a chapterCount of 3.
                book.setChapterCount(url.length);

                JSONObject jso = jbook.getJSONObject("mediaCategory");
                book.setBookChannel(getString(jso, "name"));

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return book;
    }

    /**
     * 获取JSON对应的Comment对象，评论数据
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<Comment> getJSONComment(String JStr) throws JSONException, ErrorMsgException {
        List<Comment> commentList = new ArrayList<Comment>();

        // Unlike most parsers here, a non-"0" code returns an empty list without an exception, so
        // a failure looks the same as having no comments.
        JSONObject jobject = new JSONObject(JStr);
        if (getString(jobject, "error_code").equals("0")) {
            JSONArray jbooks = jobject.getJSONArray("comments");

            if (jbooks != null) {
                for (int i = 0; i < jbooks.length(); i++) {
                    JSONObject jbook = jbooks.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.setContent(getString(jbook, "comment"));
                    // The commenter's userName is stored as the comment's last-reply nickname;
                    // only the text and this name are kept.
                    comment.setLastReplyNickName(getString(jbook, "userName"));
                    commentList.add(comment);
                }
            } else {
                return commentList;
            }
        }
        return commentList;
    }

    /*
     * 获取请求结果，成功返回0，失败返回错误码
     */
    public static int getJSONRespose(String JStr) throws JSONException, ErrorMsgException {
        JSONObject jobject = new JSONObject(JStr);

        // "0" returns 0, and any other code is parsed as an int. Worked: "12" returns 12. An
        // absent or non-numeric code makes Integer.valueOf throw NumberFormatException, which is
        // unchecked and not declared.
        String errorCode = getString(jobject, "error_code");

        if (errorCode.equals("0")) {
            return 0;
        } else {
            return Integer.valueOf(errorCode);
        }
    }

    /*
     * 获取目录数据
     */
    public static List<Volume> getJSONDirectory(String JStr) throws JSONException, ErrorMsgException {
        List<Volume> volumeList = new ArrayList<Volume>();

        JSONObject jobject = new JSONObject(JStr);
        // A non-"0" code returns an empty list rather than throwing. Every volume must carry a
        // chapterList array, or JSONException aborts the whole directory.
        String errorCode = getString(jobject, "error_code");
        if (errorCode.equals("0")) {
            JSONArray jVolumeList = jobject.getJSONArray("volumeList");

            if (jVolumeList != null) {
                for (int i = 0; i < jVolumeList.length(); i++) {
                    Volume volume = new Volume();
                    JSONObject jvolume = jVolumeList.getJSONObject(i);

                    volume.setId(getString(jvolume, "id"));
                    volume.setName(getString(jvolume, "name"));

                    List<Chapter> chapterList = new ArrayList<Chapter>();
                    JSONArray jChapterList = jvolume.getJSONArray("chapterList");

                    if (jChapterList != null) {
                        for (int m = 0; m < jChapterList.length(); m++) {
                            Chapter chapter = new Chapter();
                            JSONObject jchapter = jChapterList.getJSONObject(m);
                            chapter.setId(getString(jchapter, "id"));
                            chapter.setName(getString(jchapter, "name"));
                            chapter.setChapterPrice(getString(jchapter, "chapterPrice"));
                            chapter.setWordCount(getString(jchapter, "wordCount"));
                            chapter.setIsFree(getString(jchapter, "isFree"));
                            // Each chapter is stamped with its volume's id, so it still knows its
                            // volume after being taken out of the nesting.
                            chapter.setVolumeId(volume.getId());
                            // The VIP and subscription flags are kept as the server's strings;
                            // they are not converted to booleans here.
                            chapter.setIsVIP(getString(jchapter, "isVip"));
                            chapter.setChapterSubStatu(getString(jchapter, "isSub"));
                            chapterList.add(chapter);
                        }
                    }
                    volume.setChapterList(chapterList);
                    volumeList.add(volume);
                }
            } else {
                return volumeList;
            }
        }
        return volumeList;
    }

    public static List<String> getJSONPayChapterResult(String JStr) throws JSONException, ErrorMsgException {
        List<String> resultList = new ArrayList<String>();

        JSONObject jobject = new JSONObject(JStr);
        String errorCode = getString(jobject, "error_code");
        if (errorCode.equals("0")) {
            // An absent payChapterIds reads as "" and yields an empty list, which is also the
            // result when nothing was bought.
            String payChapterIds = getString(jobject, "payChapterIds");
            // payChapterIds 表示购买到的章节ids 以逗号分隔

            if (payChapterIds != null && !payChapterIds.equals("")) {
                // String.split on commas keeps spaces and drops trailing empty pieces. Worked:
                // "101,102,105" gives three ids, and "101,102," gives two.
                String[] subString = payChapterIds.split(",");
                for (String str : subString) {
                    resultList.add(str);
                }
            }
        } else {
            // Unlike getJSONDirectory, a failure code raises ErrorMsgException carrying error_msg.
            throw new ErrorMsgException(getString(jobject, "error_msg"));
        }
        return resultList;
    }

    public static boolean parseJSONBindMobile(String JStr) throws JSONException, ErrorMsgException {
        // The raw response is logged before parsing, so malformed bodies can still be seen in the
        // debug log.
        JSONObject jobj = new JSONObject(JStr);
        LogUtil.d(JSONHandle.class, "BindMobile: " + JStr);
        String errorCode = getString(jobj, "error_code");
        LogUtil.d(JSONHandle.class, "getJSONBookIntroduction [error_code] = " + errorCode);
        if (!errorCode.equals("0")) {
            // The message is read with strict getString. If a failure response has no
            // error_message, JSONException is thrown instead of ErrorMsgException.
            throw new ErrorMsgException(jobj.getString("error_message"));
        }
        return true;
    }

    public static String[] parseJSONGetOrderInfo(String JStr) throws JSONException, ErrorMsgException {
        JSONObject jobj = new JSONObject(JStr);
        LogUtil.d(JSONHandle.class, "parseJSONGetOrderNo: " + JStr);
        // There is no status check: the whole "code" text is split on commas, and the caller gives
        // the pieces their meaning. Worked: "A1,B2" gives ["A1", "B2"]. A missing code throws
        // JSONException.
        return jobj.getString("code").split(",");
    }

    public static ArrayList<String[]> parseUpdateBooksResponseMsg(String JStr) throws JSONException, ErrorMsgException {
        JSONObject j = new JSONObject(JStr);
        ArrayList<String[]> needUpdateBooks = new ArrayList<String[]>();
        // On failure the message is read strictly from error_message, so its absence turns into
        // JSONException.
        if (!getString(j, "error_code").equals("0")) {
            throw new ErrorMsgException(j.getString("error_message"));
        }
        JSONArray booksArray = j.getJSONArray("books");
        for (int i = 0; i < booksArray.length(); i++) {
            String[] bookInfo = new String[2];
            JSONObject jobj = booksArray.getJSONObject(i);
            // Each pair is [bookId, lastModifyTime], read strictly, so an entry missing either key
            // aborts the whole result.
            bookInfo[0] = jobj.getString("bookId");
            bookInfo[1] = jobj.getString("lastModifyTime");
            needUpdateBooks.add(bookInfo);
        }
        return needUpdateBooks;
    }

    public static ArrayList<String[]> parseSyncShelfResponseMsg(String JStr) throws JSONException, ErrorMsgException {
        JSONObject j = new JSONObject(JStr);
        ArrayList<String[]> needUpdateBooks = new ArrayList<String[]>();
        if (!getString(j, "error_code").equals("0")) {
            throw new ErrorMsgException(j.getString("error_message"));
        }
        JSONArray booksArray = j.getJSONArray("data");
        for (int i = 0; i < booksArray.length(); i++) {
            String[] bookInfo = new String[2];
            JSONObject jobj = booksArray.getJSONObject(i);
            // Each element is expected to map a single key to a value. The first name reported by
            // names() becomes [0] and its value becomes [1]. Worked: {"123":"2"} gives ["123",
            // "2"]. For an object with more keys, only the one names() lists first is kept.
            JSONArray nameArr = jobj.names();
            bookInfo[0] = nameArr.getString(0);
            bookInfo[1] = jobj.getString(bookInfo[0]);
            needUpdateBooks.add(bookInfo);
        }
        return needUpdateBooks;
    }

    public static HashMap<String, String> getJSONCreateOrder(String JStr) throws ErrorMsgException {
        try {
            JSONObject j = new JSONObject(JStr);
            // This response reports its outcome in "status". The ErrorMsgException thrown here is
            // not caught by the JSONException handler, so the server message reaches the caller.
            if (!getString(j, "status").equals("0")) {
                throw new ErrorMsgException(getString(j, "error_message"));
            }
            // The map holds exactly two keys. Each value is "" when the server omits it, so
            // callers get a value for both keys even then.
            HashMap<String, String> map = new HashMap<String, String>(2);
            map.put("out_trade_no", getString(j, "out_trade_no"));
            map.put("user_id", getString(j, "user_id"));
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    public static List<Bookbase> getRecommendBooks(String JStr) throws ErrorMsgException {
        try {
            JSONObject j = new JSONObject(JStr);
            // Uses "status" and a "result" object holding "list". Keys here are snake_case, and
            // the server's "id" becomes the bookId.
            if (!getString(j, "status").equals("0")) {
                throw new ErrorMsgException(getString(j, "error_message"));
            }
            JSONObject jdata = j.getJSONObject("result");
            if (jdata == null) {
                throw new ErrorMsgException("数据格式错误");
            }

            List<Bookbase> books = new ArrayList<Bookbase>();
            JSONArray objarr = jdata.getJSONArray("list");
            if (objarr != null) {
                for (int i = 0; i < objarr.length(); i++) {
                    JSONObject jobj = objarr.getJSONObject(i);
                    if (jobj != null) {
                        Bookbase book = new Bookbase();
                        book.setCoverImageUrl(getString(jobj, "cover_image_url"));
                        book.setBookName(getString(jobj, "book_name"));
                        book.setClickCount(getString(jobj, "click_count"));
                        book.setAuthorId(getString(jobj, "author_id"));
                        book.setAuthorPenName(getString(jobj, "author_penname"));
                        book.setBookId(getString(jobj, "id"));
                        book.setCategoryName(getString(jobj, "category_name"));
                        books.add(book);
                    }
                }
            }
            return books;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    public static boolean IsHasPay(String jstr) {
        boolean ret = false;
        try {
            // Never throws. Malformed JSON, an absent code and any code other than "0" all return
            // false.
            JSONObject j = new JSONObject(jstr);
            ret = getString(j, "error_code").equals("0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String[] getJSONChargeInfo(String jstr) throws ErrorMsgException {
        String[] info = new String[2];
        try {
            JSONObject j = new JSONObject(jstr);
            // On failure the message sits inside result.err_mes. If the failure response has no
            // result object, JSONException turns it into the format error.
            if (!getString(j, "status").equals("0")) {
                JSONObject result = j.getJSONObject("result");
                throw new ErrorMsgException(getString(result, "err_mes"));
            }
            JSONObject result = j.getJSONObject("result");
            // On success it returns [smsaddress, smsbody], each "" when missing.
            info[0] = getString(result, "smsaddress");
            info[1] = getString(result, "smsbody");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    public static BookCardChargeResult getJSONBookCardChargeInfo(String jstr) throws ErrorMsgException {
        // code 为 0 表示成功，否则读取 error_msg
        BookCardChargeResult info = new BookCardChargeResult();
        try {
            JSONObject j = new JSONObject(jstr);
            // Worked: {"code":0} gives resultCode 0 with no error message.
            // {"code":3,"error_msg":"x"} gives 3 and "x". {} gives 2 through getInt, which counts
            // as a failure; the strict error_msg read then throws, and the format error is
            // reported.
            info.setResultCode(getInt(j, "code"));
            if (info.getResultCode() != 0) {
                info.setErrorMsg(j.getString("error_msg"));
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    }

    public static String[] getJSONPayedList(Context context, String JStr) throws JSONException, ErrorMsgException {
        String[] payedList = null;

        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // payedList has exactly one slot per list element. productId is read strictly, so one
        // entry without it throws JSONException.
        JSONArray jbooks = jobject.getJSONArray("list");

        if (jbooks != null) {

            payedList = new String[jbooks.length()];

            for (int i = 0; i < jbooks.length(); i++) {
                JSONObject object = jbooks.getJSONObject(i);
                payedList[i] = object.getString("productId");
            }
        } else {
            return payedList;
        }
        return payedList;
    }

    public static ArrayList<MobileCardInfo> parseMobileCardInfo(String JStr) throws JSONException, ErrorMsgException {
        ArrayList<MobileCardInfo> cards = new ArrayList<MobileCardInfo>();
        JSONObject jobj = new JSONObject(JStr);
        // There is no status check; the channelList array must be present, or JSONException is
        // thrown.
        JSONArray list = jobj.getJSONArray("channelList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                MobileCardInfo mcInfo = new MobileCardInfo();
                JSONObject obj = list.getJSONObject(i);
                mcInfo.setCardName(obj.getString("name"));
                // cardMsg must contain at least two comma-separated parts: the first becomes the
                // card id hint and the second the password hint. Worked: "A,B" gives "A" and "B",
                // and any further parts are ignored.
                String[] cardMsg = obj.getString("cardMsg").split(",");
                mcInfo.setCardIdInfo(cardMsg[0]);
                mcInfo.setCardPwdInfo(cardMsg[1]);
                JSONArray feeList = obj.getJSONArray("dataList");
                // Each fee entry adds its name and type to the card's fee types, both read
                // strictly.
                for (int j = 0; j < feeList.length(); j++) {
                    JSONObject jsobj = feeList.getJSONObject(j);
                    String name = jsobj.getString("name");
                    String type = jsobj.getString("type");
                    mcInfo.getFeeType().put(name, type);
                }
                cards.add(mcInfo);
            }
        } else {
            return cards;
        }
        return cards;
    }

    /**
     * 获取付款方式列表
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<PayMode> getJSONPayModeList(String JStr) throws JSONException, ErrorMsgException {
        JSONObject j = new JSONObject(JStr);

        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // getPayModeList reads the "list" array from this same top-level object.
        return getPayModeList(j);
    }

    public static List<Url> getJSONUrlList(Context context, String JStr) throws JSONException, ErrorMsgException {
        List<Url> rdoList = new ArrayList<Url>();

        JSONObject j = new JSONObject(JStr);
        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray list = j.getJSONArray("list");

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Url urlItem = new Url();
                JSONObject obj = list.getJSONObject(i);
                // Each field is assigned only when present and non-null, so Url's own defaults
                // stay otherwise. type uses strict getInt, not the helper, so the default of 2
                // does not apply.
                if (!obj.isNull("urlName")) {
                    urlItem.urlName = obj.getString("urlName");
                }
                if (!obj.isNull("urlValue")) {
                    urlItem.urlValue = obj.getString("urlValue");
                }
                if (!obj.isNull("type")) {
                    urlItem.type = obj.getInt("type");
                }
                if (!obj.isNull("note")) {
                    urlItem.note = obj.getString("note");
                }
                rdoList.add(urlItem);
            }
        } else {
            return rdoList;
        }
        return rdoList;
    }

    /**
     * 获取JSON对应的MainCategory，主分类数据
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static List<MainCategory> getJSONMainCategoryList(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        List<MainCategory> list = new ArrayList<MainCategory>();

        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // Each list element is one main category; getJSONMainCategory builds its sub-category
        // list.
        JSONArray jArray = jobject.getJSONArray("list");
        if (jArray != null) {
            list = getJSONMainCategory(jArray);
        }
        return list;
    }

    private static List<MainCategory> getJSONMainCategory(JSONArray mainArray) throws JSONException {

        List<MainCategory> list = new ArrayList<MainCategory>();
        if (mainArray != null) {

            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject main = mainArray.getJSONObject(i);
                MainCategory mainCategory = new MainCategory();

                // Every main category needs a "categorys" array. Its entries become BookbaseType
                // items with id and name set to "" when missing.
                JSONArray categoryArray = main.getJSONArray("categorys");
                List<BookbaseType> categoryList = new ArrayList<BookbaseType>();

                if (categoryArray != null) {

                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject categoryObject = categoryArray.getJSONObject(j);
                        BookbaseType category = new BookbaseType();
                        category.setId(getString(categoryObject, "id"));
                        category.setName(getString(categoryObject, "name"));
                        categoryList.add(category);
                    }

                }
                // Name and type are kept as strings, "" when absent.
                mainCategory.name = getString(main, "name");
                mainCategory.type = getString(main, "type");
                mainCategory.categorys = categoryList;

                list.add(mainCategory);
            }

        } else {
            return list;
        }
        return list;
    }

    public static List<ZhuanTi> getJSONZhuanTi(Context context, String JStr) throws JSONException, ErrorMsgException {
        List<ZhuanTi> itemList = new ArrayList<ZhuanTi>();
        JSONObject j = new JSONObject(JStr);

        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray list = j.getJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ZhuanTi item = new ZhuanTi();
                JSONObject obj = list.getJSONObject(i);
                // All three fields are read with strict getString, so a topic missing any of them
                // throws JSONException and no topics are returned.
                item.ztId = obj.getString("ztId");
                item.ztName = obj.getString("ztName");
                item.ztIntroduction = obj.getString("ztIntroduction");
                itemList.add(item);
            }
        } else {
            return itemList;
        }
        return itemList;
    }

    public static List<Volume> getJSONVolumeList(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);
        List<Volume> volumeList = new ArrayList<Volume>();
        // Unlike getJSONDirectory, this reads "list", fails with an exception on a bad code, and
        // builds volumes that carry only a name and chapters, with no id.
        JSONObject jobject = new JSONObject(JStr);
        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        JSONArray jArray = jobject.getJSONArray("list");

        if (jArray != null) {
            volumeList = getVolumeObject(jArray);

        } else {
            return volumeList;
        }
        return volumeList;
    }

    /**
     * 获取JSON对应的Volume，卷数据
     * 
     * @param array
     * @return
     * @throws JSONException
     */
    private static List<Volume> getVolumeObject(JSONArray array) throws JSONException {

        List<Volume> list = new ArrayList<Volume>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Volume volume = new Volume();

                // Each volume needs a "chapters" array, which getJSONChapters maps using its short
                // keys.
                JSONArray chapterArray = o.getJSONArray("chapters");

                if (chapterArray != null) {

                    List<Chapter> chapterList = getJSONChapters(chapterArray);
                    volume.setChapterList(chapterList);
                }
                volume.setName(getString(o, "name"));
                list.add(volume);
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * 获取JSON对应的Chapter，章节数据
     * 
     * @param jbooksArray
     * @return
     * @throws JSONException
     */
    private static List<Chapter> getJSONChapters(JSONArray jbooksArray) throws JSONException {
        List<Chapter> chapterList = new ArrayList<Chapter>();
        if (jbooksArray != null) {

            for (int i = 0; i < jbooksArray.length(); i++) {
                JSONObject o = jbooksArray.getJSONObject(i);

                Chapter chapter = new Chapter();
                // Chapters use the short keys "i" for id and "n" for name, and their volume id is
                // not set here.
                chapter.setId(getString(o, "i"));
                chapter.setName(getString(o, "n"));
                // An absent or empty charge is stored as "0". Worked: {"i":"7","n":"x"} gives
                // chapter 7 priced "0", and {"charge":"5"} gives "5".
                String price = getString(o, "charge");
                if (price != null && price.length() > 0) {
                    chapter.setChapterPrice(price);
                } else {
                    chapter.setChapterPrice("0");
                }
                chapterList.add(chapter);
            }

        } else {
            return chapterList;
        }
        return chapterList;
    }

    private static List<PiLiangPayData> getPiLiangPayDataList(JSONObject j) throws JSONException {
        List<PiLiangPayData> list = new ArrayList<PiLiangPayData>();
        // Reads piLiangPayData from the object it is given, which getJSONBookPayMode passes as its
        // inner "mode" object; getJSONArray throws when the key is absent.
        JSONArray jarray = j.getJSONArray("piLiangPayData");

        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                PiLiangPayData piLiangPayData = new PiLiangPayData();
                // Null array slots are skipped, so the list can be shorter than the array. Worked:
                // [null, {...}] gives one entry. Absent fields keep PiLiangPayData's defaults.
                if (!jarray.isNull(i)) {
                    JSONObject obj = jarray.getJSONObject(i);
                    if (!obj.isNull("count")) {
                        piLiangPayData.count = obj.getInt("count");
                    }
                    if (!obj.isNull("free")) {
                        piLiangPayData.free = obj.getInt("free");
                    }
                    if (!obj.isNull("note")) {
                        piLiangPayData.note = obj.getString("note");
                    }
                    if (!obj.isNull("price")) {
                        piLiangPayData.price = obj.getInt("price");
                    }
                    if (!obj.isNull("start")) {
                        piLiangPayData.start = obj.getInt("start");
                    }
                    list.add(piLiangPayData);
                }
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * <p>
     * 功能：获取付款方式列表
     * </p>
     */
    private static List<PayMode> getPayModeList(JSONObject j) throws JSONException {
        List<PayMode> list = new ArrayList<PayMode>();
        JSONArray jarray = j.getJSONArray("list");

        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                PayMode payMode = new PayMode();
                // As in getPiLiangPayDataList, null slots are skipped and absent fields keep
                // PayMode's defaults, because each read is guarded by isNull.
                if (!jarray.isNull(i)) {
                    JSONObject obj = jarray.getJSONObject(i);
                    if (!obj.isNull("name")) {
                        payMode.name = obj.getString("name");
                    }
                    if (!obj.isNull("code")) {
                        payMode.code = obj.getString("code");
                    }
                    if (!obj.isNull("isExist")) {
                        payMode.isExist = obj.getInt("isExist");
                    }
                    if (!obj.isNull("isMain")) {
                        payMode.isMain = obj.getInt("isMain");
                    }
                    list.add(payMode);
                }
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * <p>
     * 功能：获取图书付款方式
     * </p>
     * 
     * @param JStr
     * @return
     * @throws JSONException
     * @throws ErrorMsgException
     */
    public static BookPayMode getJSONBookPayMode(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONBookPayMode JStr = " + JStr);

        BookPayMode bookPayMode = new BookPayMode();

        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // The pay mode sits under "mode" and is required; each numeric field is copied only when
        // present.
        JSONObject obj = jobject.getJSONObject("mode");

        if (obj != null) {
            if (!obj.isNull("isFree")) {
                bookPayMode.isFree = obj.getInt("isFree");
            }
            if (!obj.isNull("mode")) {
                bookPayMode.mode = obj.getInt("mode");
            }
            if (!obj.isNull("number")) {
                bookPayMode.number = obj.getInt("number");
            }
            if (!obj.isNull("price")) {
                bookPayMode.price = obj.getInt("price");
            }
            // A ShiDu object is created only when shiDu is present. Its inner "shiDu" int goes to
            // hasShiDu and "num" to num.
            if (!obj.isNull("shiDu")) {
                JSONObject o = obj.getJSONObject("shiDu");
                if (o != null) {
                    bookPayMode.shiDu = new ShiDu();
                    if (!o.isNull("num")) {
                        bookPayMode.shiDu.num = o.getInt("num");
                    }
                    if (!o.isNull("shiDu")) {
                        bookPayMode.shiDu.hasShiDu = o.getInt("shiDu");
                    }
                }
            }

            // The presence check comes first because getPiLiangPayDataList reads the key with
            // getJSONArray, which throws when it is absent.
            if (!obj.isNull("piLiangPayData")) {
                bookPayMode.piliangPayData = getPiLiangPayDataList(obj);
            }
        }
        return bookPayMode;
    }

    public static String getChapterContent(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Content JStr = " + JStr);
        JSONObject j = new JSONObject(JStr);

        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }
        // content is read with strict getString, so a success response without it throws
        // JSONException.
        return j.getString("content");
    }

    public static boolean getJSONChapterIsFree(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONIsFree JStr = " + JStr);
        boolean result = false;

        JSONObject j = new JSONObject(JStr);
        // There is no status check. isfree is read as text and parsed: "1" gives true, "0" gives
        // false, and an absent key gives false. A non-numeric value throws NumberFormatException.
        if (!j.isNull("isfree")) {
            String isFree = j.getString("isfree");
            if (Integer.valueOf(isFree) > 0) {
                result = true;
            }
        }
        return result;
    }

    public static List<Chapter> getJSONPayedChapter(String JStr) throws JSONException, ErrorMsgException {
        List<Chapter> list = new ArrayList<Chapter>();
        LogUtil.d(JSONHandle.class, "getJSONPayedChapters JStr = " + JStr);
        JSONObject j = new JSONObject(JStr);

        String errorCode = getString(j, "error_code");

        // A non-"0" code returns an empty list without an exception. Only chapter ids are filled
        // in.
        if (errorCode.equals("0")) {
            JSONArray array = j.getJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Chapter chapter = new Chapter();
                    chapter.setId(getString(o, "chapterId"));
                    list.add(chapter);
                }
            }

        } else {
            return list;
        }
        return list;
    }

    public static ShiDu getJSONShiDu(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONShiDu JStr = " + JStr);
        ShiDu shiDu = new ShiDu();

        JSONObject j = new JSONObject(JStr);

        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        // The data object is required, and num and shiDu are read only when present, as in
        // getJSONBookPayMode.
        JSONObject obj = j.getJSONObject("data");

        if (obj != null) {

            if (!obj.isNull("num")) {
                shiDu.num = obj.getInt("num");
            }
            if (!obj.isNull("shiDu")) {
                shiDu.hasShiDu = obj.getInt("shiDu");
            }
        }
        return shiDu;
    }

    public static VersionInfo getJSONVersionInfo(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = " + JStr);
        VersionInfo item = new VersionInfo();

        JSONObject j = new JSONObject(JStr);

        if (!getString(j, "error_code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        JSONObject obj = j.getJSONObject("data");

        if (obj != null) {
            // Both fields go through getInt, so missing values read as 2. Worked:
            // {"error_code":"0","data":{}} gives versionCode 2 and type 2.
            item.versionCode = getInt(obj, "versionCode");
            item.type = getInt(obj, "type");
        }
        return item;
    }

    public static boolean getJSONReportPayedChapters(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = " + JStr);

        JSONObject j = new JSONObject(JStr);
        // Reports the outcome as a boolean and never throws for a server-side failure code.
        return getString(j, "error_code").equals("0");
    }

    public static boolean getJSONCheckHuoDongValided(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = " + JStr);
        // There is no error code check. The result is true only when hdValid is "0"; an absent
        // hdValid reads as "" and gives false.
        return getString(new JSONObject(JStr), "hdValid").equals("0");
    }

    public static boolean getJSONSubmitHongDataResult(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONVersionInfo JStr = " + JStr);
        // Every non-"0" code yields the same fixed "already submitted" message; the server's own
        // message is not read.
        if (!getString(new JSONObject(JStr), "code").equals("0")) {
            throw new ErrorMsgException("您已提交过资料，无需重复提交！");
        }
        return true;
    }

    public static List<ChargeRecord> getJSONChargeRecords(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONChargeRecords JStr = " + JStr);

        List<ChargeRecord> ret = new ArrayList<ChargeRecord>();
        JSONObject j = new JSONObject(JStr);
        // Uses "code" as the status. id and amount go through getInt, so records missing them show
        // 2.
        if (!getString(j, "code").equals("0")) {
            throw new ErrorMsgException(getString(j, "error_msg"));
        }
        JSONArray arr = j.getJSONArray("list");
        if (arr != null) {
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = arr.getJSONObject(i);
                ChargeRecord r = new ChargeRecord();
                r.setDate(getString(jobj, "createDate"));
                r.setChargeType(getString(jobj, "type"));
                r.setId(getInt(jobj, "id"));
                r.setChargeAmount(getInt(jobj, "amount"));
                ret.add(r);
            }
        } else {
            return ret;
        }
        return ret;
    }

    public static List<YouHuiActionRecord> getJSONYouHuiActionRecords(String JStr) throws JSONException,
            ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONYouHuiActionRecords JStr = " + JStr);

        List<YouHuiActionRecord> ret = new ArrayList<YouHuiActionRecord>();
        JSONObject j = new JSONObject(JStr);
        if (!getString(j, "code").equals("0")) {
            throw new ErrorMsgException(getString(j, "error_msg"));
        }
        JSONArray arr = j.getJSONArray("list");
        if (arr != null) {
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = arr.getJSONObject(i);
                YouHuiActionRecord r = new YouHuiActionRecord();
                r.setGenerateDate(getString(jobj, "createDate"));
                r.setEndDate(getString(jobj, "endDate"));
                r.setContent(getString(jobj, "content"));
                // The int id is turned into text, so an absent id becomes "2". The server's "name"
                // becomes the record title.
                r.setId(getInt(jobj, "id") + "");
                r.setTitle(getString(jobj, "name"));
                r.setStartDate(getString(jobj, "startDate"));
                ret.add(r);
            }
        } else {
            return ret;
        }
        return ret;
    }

    public static boolean getJSONCheckSetHeadBg(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONCheckSetHeadBg JStr = " + JStr);

        JSONObject j = new JSONObject(JStr);

        // Only the status is checked. On failure the error_msg text, or "" when absent, becomes
        // the exception message.
        if (!getString(j, "code").equals("0")) {
            String errorMsg = getString(j, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        return true;
    }

    public static boolean getJSONCheckDeleteYouHuiActionResult(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "getJSONCheckDeleteYouHuiActionResult JStr = " + JStr);
        JSONObject j = new JSONObject(JStr);
        // Same rule as getJSONCheckSetHeadBg: "code" must be "0", otherwise ErrorMsgException
        // carries error_msg.
        if (!getString(j, "code").equals("0")) {
            throw new ErrorMsgException(getString(j, "error_msg"));
        }
        return true;
    }

    public static List<PaiHang> getJSONJingPinPaiHangList(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        List<PaiHang> paihangList = new ArrayList<PaiHang>();
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        // The list is handed to getJingPinPaiHangObject, which expects each element to be an array
        // and reads only its first object.
        JSONArray jArray = jobject.getJSONArray("list");

        if (jArray != null) {
            paihangList = getJingPinPaiHangObject(jArray);

        } else {
            return paihangList;
        }
        return paihangList;
    }

    private static List<BookOrderRecord> getBookOrderRecordListObject(JSONArray array) throws JSONException {

        List<BookOrderRecord> list = new ArrayList<BookOrderRecord>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                BookOrderRecord record = new BookOrderRecord();
                JSONObject o = array.getJSONObject(i);
                if (o != null) {
                    // "cc" is the chapter count. orderid and amount become id and charge; all
                    // three fall back to 2 through getInt when absent.
                    record.setChapterCount(getInt(o, "cc"));
                    record.setId(getInt(o, "orderid"));
                    record.setCharge(getInt(o, "amount"));
                    record.setDate(getString(o, "createDate"));
                }
                list.add(record);
            }
        } else {
            return list;
        }
        return list;
    }

    private static List<Chapter> getBookOrderRecordChapterListObject(JSONArray array) throws JSONException {

        List<Chapter> list = new ArrayList<Chapter>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Chapter chapter = new Chapter();
                JSONObject o = array.getJSONObject(i);
                if (o != null) {
                    chapter.setBookId(getString(o, "bookid"));
                    chapter.setName(getString(o, "chaptername"));
                    // The int chapterid is turned into text, so an absent chapterid becomes "2".
                    chapter.setId(getInt(o, "chapterid") + "");
                }
                list.add(chapter);
            }
        } else {
            return list;
        }
        return list;
    }

    private static List<BookOrderRecordSummary> getBookOrderRecordSummaryObject(JSONArray array) throws JSONException {
        List<BookOrderRecordSummary> list = new ArrayList<BookOrderRecordSummary>();

        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);

                BookOrderRecordSummary summary = new BookOrderRecordSummary();

                if (o != null) {
                    summary.setBookId(getString(o, "bookid"));
                    summary.setBookName(getString(o, "bookName"));
                    summary.setTotalCharge(getInt(o, "amount"));
                    summary.setDate(getString(o, "createDate"));
                    // payMode 1 means per-chapter charging, and any other value means whole-book.
                    // Worked: 1 gives CHAPTER, 0 gives FULLBOOK, and an absent payMode reads as 2
                    // and so also gives FULLBOOK.
                    summary.setChargeType(getInt(o, "payMode") == 1
                            ? BookOrderRecordSummary.ChargeType.ChargeType_CHAPTER
                            : BookOrderRecordSummary.ChargeType.ChargeType_FULLBOOK);
                }
                list.add(summary);
            }
        } else {
            return list;
        }
        return list;
    }

    public static List<BookOrderRecordSummary> getJSONBookOrderRecordSummaryList(String JStr) throws JSONException,
            ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        List<BookOrderRecordSummary> summaryList = new ArrayList<BookOrderRecordSummary>();
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        // The summaries, order details and ordered chapters all arrive under "data" rather than
        // "list".
        JSONArray jArray = jobject.getJSONArray("data");

        if (jArray != null) {
            summaryList = getBookOrderRecordSummaryObject(jArray);

        } else {
            return summaryList;
        }
        return summaryList;
    }

    public static List<BookOrderRecord> getJSONBookOrderRecordsDetail(String JStr) throws JSONException,
            ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        List<BookOrderRecord> recordList = new ArrayList<BookOrderRecord>();
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        // Same status rule and "data" array as the summary list; getBookOrderRecordListObject maps
        // each order.
        JSONArray jArray = jobject.getJSONArray("data");

        if (jArray != null) {
            recordList = getBookOrderRecordListObject(jArray);

        } else {
            return recordList;
        }
        return recordList;
    }

    public static List<Chapter> getJSONBookOrderRecordChapters(String JStr) throws JSONException, ErrorMsgException {
        LogUtil.d(JSONHandle.class, "Bookbase JStr = " + JStr);

        List<Chapter> chapterList = new ArrayList<Chapter>();
        JSONObject jobject = new JSONObject(JStr);

        if (!getString(jobject, "error_code").equals("0")) {
            String errorMsg = getString(jobject, "error_msg");
            throw new ErrorMsgException(errorMsg);
        }

        // getBookOrderRecordChapterListObject maps each ordered chapter, giving it a book id, a
        // name and an id as text.
        JSONArray jArray = jobject.getJSONArray("data");

        if (jArray != null) {
            chapterList = getBookOrderRecordChapterListObject(jArray);

        } else {
            return chapterList;
        }
        return chapterList;
    }

}
