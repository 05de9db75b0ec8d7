/*
 * Stand-in for the app's book and user server, which can't be had: the hosts that UrlManager and
 * the URLs hard-coded in AccountUtils address (client.books.example, user.books.example,
 * user.bookhost.example, res.books.example), the voice file host www.voice.example and the audio
 * hosts of the voice preview (res.audiobooks.example, res.reader.example).
 * start() runs it in-process on a free 127.0.0.1 port and points the JVM settings
 * http.proxyHost/http.proxyPort at it, so every http:// URL of the app reaches it with its host
 * name unchanged; it answers by path and query. Answers are computed from data.json beside this
 * file (books, volumes, chapters, categories, rankings, topics, hot words, comments, voice books,
 * banners, pay modes, offers, the SMS service number) and from the state kept here (accounts,
 * balances, purchases, orders, charge records). Top-up paths are billing and answer unpaid (an
 * SMS order is issued, never paid); only credit(), a test's own call, adds balance. Covers are a
 * plain placeholder PNG, voice files a short silent WAV.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class StubServer {
    // Kept in the system properties so that one server serves the whole JVM, even when Robolectric
    // loads this class again in another sandbox class loader.
    private static final String PORT_KEY = "stubserver.port";
    private static final String CREDIT_KEY = "stubserver.credit";
    private static final String[] APP_HOSTS = { "client.books.example", "user.books.example",
            "user.bookhost.example", "res.books.example", "www.voice.example" };

    private static final Object LOCK = new Object();
    private static JSONObject data;
    private static final Map<String, String> categoryNames = new HashMap<>();
    private static final Map<String, Book> books = new LinkedHashMap<>();
    private static final Map<String, Chap> chapters = new HashMap<>();
    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final List<String> feedback = new ArrayList<>();
    private static final List<Map<String, String>> payReports = new ArrayList<>();
    private static final Map<String, Integer> statistics = new HashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 10001;
    private static int nextOrderId = 1;
    private static int nextRecordId = 1;

    /**
     * Starts the server once per JVM and points http.proxyHost/http.proxyPort at it.
     */
    public static synchronized int start() {
        String port = System.getProperty(PORT_KEY);
        if (port == null) {
            try {
                port = String.valueOf(launch());
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        String noProxy = System.getProperty("http.nonProxyHosts");
        if (noProxy != null) {
            for (String pattern : noProxy.toLowerCase().split("\\|")) {
                String regex = pattern.trim().replace(".", "\\.").replace("*", ".*");
                for (String host : APP_HOSTS) {
                    if (regex.length() > 0 && host.matches(regex)) {
                        System.clearProperty("http.nonProxyHosts");
                    }
                }
            }
        }
        return Integer.parseInt(port);
    }

    /**
     * Adds balance to an account, with a charge record. Only tests call this.
     */
    @SuppressWarnings("unchecked")
    public static void credit(String userName, int amount) {
        Object credit = System.getProperties().get(CREDIT_KEY);
        if (credit == null) {
            throw new IllegalStateException("StubServer.start() has not run");
        }
        ((BiConsumer<String, Integer>) credit).accept(userName, amount);
    }

    private static int launch() throws Exception {
        load();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so that the dispatcher thread it creates is a daemon too and
        // never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        BiConsumer<String, Integer> credit = StubServer::addBalance;
        System.getProperties().put(CREDIT_KEY, credit);
        int port = server.getAddress().getPort();
        System.setProperty(PORT_KEY, String.valueOf(port));
        return port;
    }

    private static void addBalance(String userName, Integer amount) {
        synchronized (LOCK) {
            Account a = byName(userName);
            if (a == null) {
                throw new IllegalArgumentException("no account " + userName);
            }
            a.balance += amount;
            a.records.add(0, obj("id", nextRecordId++, "type", "充值", "amount", amount, "createDate", now()));
        }
    }

    // ---- data file ----

    private static void load() throws IOException, JSONException {
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        if (in == null) {
            File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            in = new FileInputStream(new File(dir, "stubs/server/stubserver/data.json"));
        }
        try (InputStream s = in) {
            data = new JSONObject(new String(s.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray mains = data.getJSONArray("mainCategories");
        for (int i = 0; i < mains.length(); i++) {
            addCategories(mains.getJSONObject(i).getJSONArray("categorys"));
        }
        addCategories(data.getJSONArray("voiceCategories"));
        JSONArray arr = data.getJSONArray("books");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject j = arr.getJSONObject(i);
            Book b = new Book(j, false);
            JSONArray vols = j.getJSONArray("volumes");
            for (int v = 0; v < vols.length(); v++) {
                JSONObject jv = vols.getJSONObject(v);
                Vol vol = new Vol(jv.getString("id"), jv.getString("name"));
                JSONArray chs = jv.getJSONArray("chapters");
                for (int c = 0; c < chs.length(); c++) {
                    JSONObject jc = chs.getJSONObject(c);
                    JSONArray text = jc.getJSONArray("text");
                    StringBuilder sb = new StringBuilder();
                    for (int t = 0; t < text.length(); t++) {
                        sb.append(t > 0 ? "\n" : "").append(text.getString(t));
                    }
                    Chap ch = new Chap(b, jc.getString("id"), jc.getString("name"), jc.getInt("price"), sb.toString());
                    vol.chaps.add(ch);
                    b.chaps.add(ch);
                    chapters.put(ch.id, ch);
                }
                b.vols.add(vol);
            }
            books.put(b.id, b);
        }
        arr = data.getJSONArray("voiceBooks");
        for (int i = 0; i < arr.length(); i++) {
            Book b = new Book(arr.getJSONObject(i), true);
            books.put(b.id, b);
        }
        arr = data.getJSONArray("accounts");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject j = arr.getJSONObject(i);
            Account a = newAccount(j.getString("name"), j.getString("password"));
            a.email = j.optString("email");
            a.tel = j.optString("tel");
        }
    }

    private static void addCategories(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            categoryNames.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i).getString("name"));
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            if (path.startsWith("/211/images/")) {
                body = png(decode(path.substring(12)));
                type = "image/png";
            } else if (path.startsWith("/audio/")) {
                body = audio(path);
                type = "audio/wav";
            } else if (path.matches("/imgs/mp4file/\\w+_001\\.m4a")) {
                // the preview (试听) of a voice book: its first episode
                body = audio("/audio/" + path.substring(14, path.lastIndexOf('_')) + "/1.wav");
                type = "audio/wav";
            } else {
                JSONObject answer;
                synchronized (LOCK) {
                    answer = answer(path, q);
                }
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                status = 404;
                type = "text/plain;charset=UTF-8";
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain;charset=UTF-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * The content host answers with error_code/error_msg, the user host with code and both
     * error_msg and error_message, as the parsers of each read them.
     */
    private static JSONObject answer(String path, Map<String, String> q) throws JSONException {
        boolean userHost = path.startsWith("/rest/");
        String p = userHost ? path.substring(5) : path.startsWith("/zwscapiv2/rest/") ? path.substring(15) : null;
        if (p == null) {
            return null;
        }
        try {
            JSONObject r = userHost ? userApi(p, q) : contentApi(p, q);
            if (r != null && !r.has("code") && !r.has("error_code")) {
                r.put(userHost ? "code" : "error_code", "0");
            }
            return r;
        } catch (Refusal e) {
            return userHost ? obj("code", "1", "error_msg", e.getMessage(), "error_message", e.getMessage())
                    : obj("error_code", "1", "error_msg", e.getMessage());
        }
    }

    // ---- content host: http://client.books.example/zwscapiv2/rest ----

    private static JSONObject contentApi(String p, Map<String, String> q) throws JSONException {
        switch (p) {
        case "/books/getcategory": {
            JSONArray types = new JSONArray();
            JSONArray mains = data.getJSONArray("mainCategories");
            for (int i = 0; i < mains.length(); i++) {
                JSONArray cs = mains.getJSONObject(i).getJSONArray("categorys");
                for (int j = 0; j < cs.length(); j++) {
                    types.put(cs.get(j));
                }
            }
            return obj("types", types);
        }
        case "/books/getmaincategory": {
            // the voice types served by getvoicebooks come last, as a block marked with the voice book type
            JSONArray list = new JSONArray(data.getJSONArray("mainCategories").toString());
            list.put(obj("name", "有声", "type", "voicebook", "categorys", data.getJSONArray("voiceCategories")));
            return obj("list", list);
        }
        case "/books/getbooksbyctid": {
            List<Book> list = new ArrayList<>();
            for (Book b : books.values()) {
                if (!b.voice && b.category.equals(q.get("ctid"))) {
                    list.add(b);
                }
            }
            return obj("books", bookItems(page(list, q, "count")));
        }
        case "/books/getsearch": {
            String key = q.get("keyword");
            if (key == null || key.trim().length() == 0) {
                throw new Refusal("请输入搜索关键字");
            }
            List<Book> list = new ArrayList<>();
            for (Book b : books.values()) {
                if (!b.voice && (b.name.contains(key.trim()) || b.author.contains(key.trim()))) {
                    list.add(b);
                }
            }
            return obj("books", bookItems(page(list, q, "count")));
        }
        case "/books/getkeyword": {
            JSONArray list = new JSONArray();
            JSONArray words = data.getJSONArray("hotWords");
            for (int i = 0; i < words.length(); i++) {
                list.put(obj("name", words.getString(i)));
            }
            return obj("list", list);
        }
        case "/books/getbookinfo": {
            Book b = needBook(q.get("bookid"));
            long length = 0;
            for (Chap c : b.chaps) {
                length += c.text.getBytes(StandardCharsets.UTF_8).length;
            }
            return obj("fileLength", length, "types", obj("bookId", b.id, "newBookName", b.name,
                    "newImgUrl", b.cover, "newIntroduction", b.intro, "newPrice", yuan(b),
                    "freeChapterNum", String.valueOf(freeLead(b)),
                    "book", obj("book_name", b.name, "img_url", b.cover, "introduction", b.intro, "author_penname", b.author),
                    "bookCategory", obj("id", b.category, "name", categoryNames.get(b.category))));
        }
        case "/books/getpaihangbooks":
        case "/books/getbdbooks": {
            boolean boutique = p.equals("/books/getbdbooks");
            JSONArray rankings = data.getJSONObject("rankings").optJSONArray(boutique ? "bd" : String.valueOf(q.get("parentid")));
            if (rankings == null) {
                throw new Refusal("没有该排行");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < rankings.length(); i++) {
                JSONObject r = rankings.getJSONObject(i);
                JSONObject ph = obj("phName", r.getString("name"), "books", bookItems(bookList(r.getJSONArray("books"))));
                // The boutique parser reads each entry as an array holding the ranking.
                list.put(boutique ? new JSONArray().put(ph) : ph);
            }
            return obj("list", list);
        }
        case "/books/getbanner":
            return obj("list", data.getJSONArray("banners"));
        case "/books/getzhuanti": {
            JSONArray list = new JSONArray();
            JSONArray topics = data.getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) {
                JSONObject t = topics.getJSONObject(i);
                list.put(obj("ztId", t.getString("id"), "ztName", t.getString("name"), "ztIntroduction", t.getString("intro")));
            }
            return obj("list", list);
        }
        case "/books/getbooksbyztid": {
            JSONArray topics = data.getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) {
                if (topics.getJSONObject(i).getString("id").equals(q.get("ztid"))) {
                    return obj("books", bookItems(page(bookList(topics.getJSONObject(i).getJSONArray("books")), q, "count")));
                }
            }
            throw new Refusal("专题不存在");
        }
        case "/books/getbookcomment": {
            Book b = needBook(q.get("bookid"));
            JSONArray comments = new JSONArray();
            JSONArray given = data.getJSONObject("comments").optJSONArray(b.id);
            for (int i = 0; given != null && i < given.length(); i++) {
                JSONObject c = given.getJSONObject(i);
                comments.put(obj("comment", c.getString("text"), "userName", c.getString("user")));
            }
            return obj("comments", comments);
        }
        case "/books/getvolume":
        case "/books/getvolumecharge":
            return directory(needBook(q.get("bookid")), account(q));
        case "/books/getchapter": {
            Chap c = chapters.get(q.get("chapterid"));
            if (c == null) {
                throw new Refusal("章节不存在");
            }
            return obj("content", c.text);
        }
        case "/books/getbookpaytype":
            return obj("mode", payMode(needBook(q.get("bookid")), q.get("chapterid"), account(q)));
        case "/books/isfree": {
            Chap c = needChapter(needBook(q.get("bookid")), q.get("chapterid"));
            return obj("isfree", isOpen(account(q), c) ? "1" : "0");
        }
        case "/books/getshidu": {
            int lead = freeLead(needBook(q.get("bookid")));
            return obj("data", obj("num", lead, "shiDu", lead > 0 ? 1 : 0));
        }
        case "/books/getversioninfo":
            return obj("data", data.getJSONObject("version"));
        case "/books/getpaymode":
            return obj("list", data.getJSONArray("payModes"));
        case "/books/addfeedback": {
            String content = q.get("content");
            if (content == null || content.trim().length() == 0) {
                throw new Refusal("反馈内容不能为空");
            }
            feedback.add(content);
            return obj();
        }
        case "/books/addstscountinfo": {
            String key = needBook(q.get("bookid")).id + "/" + q.get("type");
            statistics.put(key, statistics.getOrDefault(key, 0) + 1);
            return obj("count", statistics.get(key));
        }
        case "/report/reportresult":
            // Only recorded: a payment is never granted from the client's own report.
            payReports.add(q);
            return obj();
        case "/report/getrdourl":
            throw new Refusal("话费支付暂不可用");
        case "/report/ispay": {
            Account a = account(q);
            Book b = needBook(q.get("productId"));
            boolean anyChapter = false;
            for (Chap c : b.chaps) {
                anyChapter |= a != null && a.chapters.contains(c.id);
            }
            if (a == null || !(a.books.contains(b.id) || (anyChapter && due(b, a).isEmpty()))) {
                throw new Refusal("尚未购买");
            }
            return obj();
        }
        case "/report/payedbookslist": {
            Account a = needAccount(q);
            List<Book> list = new ArrayList<>();
            for (Book b : books.values()) {
                boolean bought = a.books.contains(b.id);
                for (Chap c : b.chaps) {
                    bought |= a.chapters.contains(c.id);
                }
                if (bought) {
                    list.add(b);
                }
            }
            return obj("books", bookItems(list));
        }
        case "/report/getpayedbookchaptersv2": {
            Account a = needAccount(q);
            JSONArray list = new JSONArray();
            for (Chap c : needBook(q.get("bookid")).chaps) {
                if (isOwned(a, c)) {
                    list.put(obj("chapterId", c.id));
                }
            }
            return obj("list", list);
        }
        case "/report/reportpayedchapters":
            return assignPaidChapters(needAccount(q), needBook(q.get("bookid")), String.valueOf(q.get("chapterids")));
        case "/user/userBooks": {
            Account a = needAccount(q);
            Map<String, JSONObject> byBook = new LinkedHashMap<>();
            for (Order o : ordersOf(a, null)) {
                JSONObject s = byBook.get(o.book.id);
                if (s == null) {
                    byBook.put(o.book.id, obj("bookid", o.book.id, "bookName", o.book.name, "amount", o.amount,
                            "createDate", o.date, "payMode", o.payMode));
                } else {
                    s.put("amount", s.getInt("amount") + o.amount);
                    s.put("payMode", Math.max(s.getInt("payMode"), o.payMode));
                }
            }
            return obj("data", new JSONArray(page(new ArrayList<>(byBook.values()), q, "pagesize")));
        }
        case "/user/userBookOrder": {
            JSONArray list = new JSONArray();
            for (Order o : page(ordersOf(needAccount(q), needBook(q.get("bookid"))), q, "pagesize")) {
                list.put(obj("cc", o.chaps.size(), "orderid", o.id, "amount", o.amount, "createDate", o.date));
            }
            return obj("data", list);
        }
        case "/user/userBookOrderItem": {
            for (Order o : orders) {
                if (String.valueOf(o.id).equals(q.get("orderid"))) {
                    JSONArray list = new JSONArray();
                    for (Chap c : page(o.chaps, q, "pagesize")) {
                        list.put(obj("bookid", o.book.id, "chaptername", c.name, "chapterid", Integer.parseInt(c.id)));
                    }
                    return obj("data", list);
                }
            }
            throw new Refusal("订单不存在");
        }
        case "/books/getvoicebooks": {
            List<Book> list = new ArrayList<>();
            String type = q.get("ctid");
            for (Book b : books.values()) {
                if (b.voice && (type == null || type.length() == 0 || b.category.equals(type))) {
                    list.add(b);
                }
            }
            JSONArray bookList = new JSONArray();
            for (Book b : page(list, q, "count")) {
                bookList.put(voiceItem(b));
            }
            return obj("bookList", bookList);
        }
        case "/books/getvoicebookinfo": {
            Book b = books.get(q.get("bookid"));
            if (b == null || !b.voice) {
                throw new Refusal("书籍不存在");
            }
            JSONArray audio = new JSONArray();
            for (int i = 1; i <= b.episodes; i++) {
                audio.put(obj("audioFileEnAddrCode", "/audio/" + b.id + "/" + i + ".wav"));
            }
            JSONObject item = voiceItem(b);
            item.put("iksDisPrice", yuan(b)).put("iksSimpleDescrCode", b.intro).put("mediaAudioInfo", audio);
            return obj("bookList", new JSONArray().put(item));
        }
        case "/books/getnotice":
            return obj("list", data.getJSONArray("notices"));
        default:
            return null;
        }
    }

    /**
     * Both directory shapes in one answer: "list" (chapters i/n/charge, read by getJSONVolumeList
     * and kept as dir.ski) and "volumeList" (read by getJSONDirectory; isSub needs a uid).
     */
    private static JSONObject directory(Book b, Account a) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray volumeList = new JSONArray();
        for (Vol v : b.vols) {
            JSONArray brief = new JSONArray();
            JSONArray full = new JSONArray();
            for (Chap c : v.chaps) {
                brief.put(obj("i", c.id, "n", c.name, "charge", String.valueOf(c.price)));
                full.put(obj("id", c.id, "name", c.name, "chapterPrice", String.valueOf(c.price),
                        "wordCount", String.valueOf(c.text.replaceAll("\\s", "").length()),
                        "isFree", String.valueOf(c.price <= 0), "isVip", c.price > 0 ? "Y" : "N",
                        "isSub", String.valueOf(isOwned(a, c))));
            }
            list.put(obj("name", v.name, "chapters", brief));
            volumeList.put(obj("id", v.id, "name", v.name, "chapterList", full));
        }
        return obj("list", list, "volumeList", volumeList);
    }

    /**
     * Chapter id 0 asks about the whole book. price is in coins and is 0 for what the user may
     * already read; mode 1 sells chapters (with batch offers), mode 2 the whole book.
     */
    private static JSONObject payMode(Book b, String chapterId, Account a) throws JSONException {
        int lead = freeLead(b);
        JSONObject mode = obj("mode", b.mode, "shiDu", obj("num", lead, "shiDu", lead > 0 ? 1 : 0));
        if ("0".equals(chapterId) || chapterId == null || chapterId.length() == 0) {
            List<Chap> due = due(b, a);
            int price = 0;
            for (Chap c : due) {
                price += c.price;
            }
            if (b.mode == 2 && !due.isEmpty()) {
                price = b.price;
            }
            return mode.put("isFree", due.isEmpty() ? 1 : 0).put("price", price)
                    .put("number", b.mode == 2 ? b.chaps.size() : due.size());
        }
        Chap c = needChapter(b, chapterId);
        boolean open = isOpen(a, c);
        mode.put("isFree", open ? 1 : 0);
        if (b.mode == 2) {
            return mode.put("price", open ? 0 : b.price).put("number", b.chaps.size());
        }
        mode.put("price", open ? 0 : c.price).put("number", 1);
        JSONArray batches = new JSONArray();
        int from = b.chaps.indexOf(c);
        for (int count : new int[] { 3, 5 }) {
            if (from + count > b.chaps.size()) {
                continue;
            }
            int price = 0;
            int free = 0;
            for (Chap ch : b.chaps.subList(from, from + count)) {
                if (isOpen(a, ch)) {
                    free++;
                } else {
                    price += ch.price;
                }
            }
            if (price > 0) {
                batches.put(obj("start", Integer.parseInt(c.id), "count", count, "free", free, "price", price,
                        "note", "从本章起订阅" + count + "章"));
            }
        }
        return mode.put("piLiangPayData", batches);
    }

    /**
     * Money paid for a chapter book without naming its chapters waits as credit on the book;
     * the chapters reported afterwards take it up in turn, as far as it goes.
     */
    private static JSONObject assignPaidChapters(Account a, Book b, String ids) throws JSONException {
        int credit = a.credit.getOrDefault(b.id, 0);
        List<Order> own = ordersOf(a, b);
        boolean all = true;
        for (String id : ids.split(",")) {
            Chap c = chapterOf(b, id.trim());
            if (c == null || isOpen(a, c)) {
                all &= c != null;
                continue;
            }
            if (c.price <= credit && !own.isEmpty()) {
                credit -= c.price;
                a.chapters.add(c.id);
                own.get(0).chaps.add(c);
            } else {
                all = false;
            }
        }
        a.credit.put(b.id, credit);
        if (!all) {
            throw new Refusal("部分章节尚未付费");
        }
        return obj();
    }

    // ---- user hosts: http://user.books.example/rest and http://user.bookhost.example/rest ----

    private static JSONObject userApi(String p, Map<String, String> q) throws JSONException {
        switch (p) {
        case "/user/login": {
            Account a = byName(q.get("userName"));
            if (a == null) {
                throw new Refusal("用户名不存在");
            }
            if (!a.password.equals(q.get("userPwd"))) {
                throw new Refusal("密码错误，请重新输入");
            }
            return obj("userInfo", obj("name", a.name, "password", a.password, "email", a.email, "amount", a.balance,
                    "id", a.id, "tel", a.tel, "headBg", a.headBg));
        }
        case "/user/register": {
            String name = "ld" + nextUid;
            for (int n = 1; byName(name) != null; n++) {
                name = "ld" + nextUid + "_" + n;
            }
            Account a = newAccount(name, String.format("%06d", random.nextInt(1000000)));
            return obj("userInfo", obj("name", a.name, "password", a.password, "id", a.id));
        }
        case "/user/save": {
            String name = q.get("userName");
            String pwd = q.get("userPwd");
            if (name == null || name.trim().length() == 0) {
                throw new Refusal("用户名不能为空");
            }
            if (pwd == null || pwd.length() < 6) {
                throw new Refusal("密码不能少于6位");
            }
            Account a = account(q);
            Account other = byName(name);
            if (other != null && other != a) {
                throw new Refusal("用户名已存在");
            }
            String msg = a == null ? "注册成功" : "修改成功";
            if (a == null) {
                a = newAccount(name, pwd);
            }
            a.name = name;
            a.password = pwd;
            a.email = q.containsKey("email") ? q.get("email") : a.email;
            a.tel = q.containsKey("tel") ? q.get("tel") : a.tel;
            return obj("code", "0", "error_message", msg);
        }
        case "/user/updateHeadBg": {
            Account a = needAccount(q);
            if (!String.valueOf(q.get("headBg")).matches("\\d+")) {
                throw new Refusal("头像参数错误");
            }
            a.headBg = q.get("headBg");
            return obj();
        }
        case "/user/activityList": {
            Account a = account(q);
            String since = q.get("createDate");
            List<JSONObject> offers = new ArrayList<>();
            JSONArray given = data.getJSONArray("offers");
            for (int i = 0; i < given.length(); i++) {
                JSONObject o = given.getJSONObject(i);
                if ((a == null || !a.deletedOffers.contains(o.getInt("id")))
                        && (since == null || since.length() == 0 || o.getString("createDate").compareTo(since) > 0)) {
                    offers.add(o);
                }
            }
            // Newest first: the app keeps the first one's date to ask only for newer ones next time.
            offers.sort((x, y) -> y.optString("createDate").compareTo(x.optString("createDate")));
            return obj("list", new JSONArray(offers));
        }
        case "/user/delActivity": {
            Account a = needAccount(q);
            JSONArray given = data.getJSONArray("offers");
            for (int i = 0; i < given.length(); i++) {
                int id = given.getJSONObject(i).getInt("id");
                if (String.valueOf(id).equals(q.get("activityId")) && !a.deletedOffers.contains(id)) {
                    a.deletedOffers.add(id);
                    return obj();
                }
            }
            throw new Refusal("该活动不存在");
        }
        case "/user/userHd": {
            Account a = needAccount(q);
            if (!q.containsKey("json")) {
                return obj("hdValid", a.hdData == null ? "0" : "1");
            }
            if (a.hdData != null) {
                throw new Refusal("您已提交过资料");
            }
            a.hdData = q.get("json");
            return obj();
        }
        case "/user/charge":
            return pay(needAccount(q), needBook(q.containsKey("bookId") ? q.get("bookId") : q.get("bookid")),
                    q.get("chapterId"), parseInt(q.get("amount")));
        case "/user/amountList":
            return obj("list", new JSONArray(needAccount(q).records));
        case "/cc/item": {
            // An SMS top-up order for the bound phone: "<SMS body>,<service number>", the body being
            // the amount (key), "0" and a new order number. The carrier bills the SMS later, so
            // nothing is credited here.
            Account a = needAccount(q);
            if (!String.valueOf(q.get("mobile")).equals(a.tel)) {
                throw new Refusal("手机号码未绑定");
            }
            return obj("code", q.get("key") + "0" + a.id + String.format("%04d", nextOrderId++) + ","
                    + data.getString("smsNumber"));
        }
        case "/channel/getChannel":
        case "/channel/channelBuy":
            throw new Refusal("话费支付暂不可用");
        default:
            return null;
        }
    }

    /**
     * Pays from the balance. A whole-book sale needs the book's price. For a chapter book the
     * amount buys the unread paid chapters from the given chapter on, in order, while it covers
     * them; what is left (all of it when no chapter is named) waits as credit for
     * reportpayedchapters.
     */
    private static JSONObject pay(Account a, Book b, String chapterId, int amount) throws JSONException {
        if (amount <= 0) {
            throw new Refusal("支付金额有误");
        }
        if (a.balance < amount) {
            throw new Refusal("余额不足，请先充值");
        }
        Order o = new Order(a, b);
        if (b.mode == 2) {
            if (b.price <= 0) {
                throw new Refusal("本书免费，无需购买");
            }
            if (a.books.contains(b.id)) {
                throw new Refusal("您已购买本书，无需重复购买");
            }
            if (amount < b.price) {
                throw new Refusal("支付金额不足");
            }
            a.books.add(b.id);
            o.payMode = 2;
            o.amount = b.price;
            o.chaps.addAll(b.chaps);
        } else {
            int left = amount;
            Chap first = parseInt(chapterId) > 0 ? needChapter(b, chapterId) : null;
            if (first != null && isOpen(a, first)) {
                throw new Refusal("该章节无需购买");
            }
            if (first != null) {
                for (Chap c : b.chaps.subList(b.chaps.indexOf(first), b.chaps.size())) {
                    if (isOpen(a, c)) {
                        continue;
                    }
                    if (c.price > left) {
                        break;
                    }
                    left -= c.price;
                    o.chaps.add(c);
                }
                if (o.chaps.isEmpty()) {
                    throw new Refusal("支付金额不足");
                }
            }
            for (Chap c : o.chaps) {
                a.chapters.add(c.id);
            }
            a.credit.put(b.id, a.credit.getOrDefault(b.id, 0) + left);
            o.payMode = 1;
            o.amount = amount;
        }
        a.balance -= o.amount;
        orders.add(o);
        return obj("amount", a.balance);
    }

    // ---- helpers ----

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject bookItem(Book b) {
        JSONObject o = obj("bookId", b.id, "bookName", b.name, "authorId", b.authorId, "authorPenname", b.author,
                "newBookName", b.name, "newImgUrl", b.cover, "shortIntroduction", b.intro, "newPrice", yuan(b),
                "book", obj("book_name", b.name, "img_url", b.cover, "author_penname", b.author),
                "bookCategory", obj("id", b.category, "name", categoryNames.get(b.category)));
        if (b.xmDays > 0) {
            try {
                o.put("xmDays", b.xmDays);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return o;
    }

    private static JSONArray bookItems(List<Book> list) {
        JSONArray arr = new JSONArray();
        for (Book b : list) {
            arr.put(bookItem(b));
        }
        return arr;
    }

    private static JSONObject voiceItem(Book b) {
        return obj("BIdNo", b.id, "BNameCode", b.name, "iksAuthorNameCode", b.author, "BImageCode",
                "http://res.books.example/211/images/" + b.cover, "mediaCategory", obj("name", categoryNames.get(b.category)));
    }

    private static List<Book> bookList(JSONArray ids) throws JSONException {
        List<Book> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(books.get(ids.getString(i)));
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q, String countKey) {
        int from = Math.min(Math.max(parseInt(q.get("offset")), 0), list.size());
        int to = Math.min(from + Math.max(parseInt(q.get(countKey)), 0), list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A whole-book price for mode 2 and voice books, else the sum of the chapter prices; in yuan. */
    private static String yuan(Book b) {
        int coins = b.price;
        if (b.mode != 2) {
            for (Chap c : b.chaps) {
                coins += c.price;
            }
        }
        return String.valueOf(coins / 100.0);
    }

    /** The free chapters at the start of a book: its trial reading. */
    private static int freeLead(Book b) {
        int n = 0;
        while (n < b.chaps.size() && b.chaps.get(n).price <= 0) {
            n++;
        }
        return n;
    }

    private static boolean isOwned(Account a, Chap c) {
        return a != null && (a.books.contains(c.book.id) || a.chapters.contains(c.id));
    }

    private static boolean isOpen(Account a, Chap c) {
        return c.price <= 0 || isOwned(a, c);
    }

    /** The paid chapters of a book that the user has not bought. */
    private static List<Chap> due(Book b, Account a) {
        List<Chap> due = new ArrayList<>();
        for (Chap c : b.chaps) {
            if (!isOpen(a, c)) {
                due.add(c);
            }
        }
        return due;
    }

    /** The user's orders, newest first, of one book or of all. */
    private static List<Order> ordersOf(Account a, Book b) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid == a.id && (b == null || o.book == b)) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static Chap chapterOf(Book b, String id) {
        Chap c = chapters.get(id);
        return c != null && c.book == b ? c : null;
    }

    private static Chap needChapter(Book b, String id) {
        Chap c = chapterOf(b, id);
        if (c == null) {
            throw new Refusal("章节不存在");
        }
        return c;
    }

    private static Book needBook(String id) {
        Book b = id == null ? null : books.get(id);
        if (b == null) {
            throw new Refusal("书籍不存在");
        }
        return b;
    }

    private static Account account(Map<String, String> q) {
        return accounts.get(parseInt(q.get("uid")));
    }

    private static Account needAccount(Map<String, String> q) {
        Account a = account(q);
        if (a == null) {
            throw new Refusal("请先登录");
        }
        return a;
    }

    private static Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static Account newAccount(String name, String password) {
        Account a = new Account(nextUid++, name, password);
        accounts.put(a.id, a);
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A plain one-colour placeholder; banners are wide, covers upright. */
    private static byte[] png(String name) throws IOException {
        boolean banner = name.startsWith("banner");
        BufferedImage img = new BufferedImage(banner ? 320 : 90, 120, BufferedImage.TYPE_INT_RGB);
        int[] palette = { 0x5B8FB9, 0xB9775B, 0x6AA86A, 0x9B6AB0, 0xC9A23F, 0x4F9A9A };
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
                palette[Math.floorMod(name.hashCode(), palette.length)]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /audio/<bookId>/<n>.wav of a voice book: one second of silence. */
    private static byte[] audio(String path) throws IOException {
        String[] parts = path.split("/");
        Book b = parts.length == 4 ? books.get(parts[2]) : null;
        int n = parts.length == 4 ? parseInt(parts[3].replace(".wav", "")) : 0;
        if (b == null || !b.voice || n < 1 || n > b.episodes) {
            return null;
        }
        AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 8000),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static class Book {
        final String id;
        final String name;
        final String author;
        final String authorId;
        final String category;
        final String intro;
        final String cover;
        final int mode;
        final int price;
        final int xmDays;
        final boolean voice;
        final int episodes;
        final List<Vol> vols = new ArrayList<>();
        final List<Chap> chaps = new ArrayList<>();

        Book(JSONObject j, boolean voice) throws JSONException {
            id = j.getString("id");
            name = j.getString("name");
            author = j.getString("author");
            authorId = j.optString("authorId");
            category = j.getString("category");
            intro = j.getString("intro");
            cover = id + ".jpg";
            price = j.optInt("price");
            mode = voice ? 2 : j.getInt("mode");
            xmDays = j.optInt("xmDays");
            this.voice = voice;
            episodes = j.optInt("episodes");
        }
    }

    private static class Vol {
        final String id;
        final String name;
        final List<Chap> chaps = new ArrayList<>();

        Vol(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Chap {
        final Book book;
        final String id;
        final String name;
        final int price;
        final String text;

        Chap(Book book, String id, String name, int price, String text) {
            this.book = book;
            this.id = id;
            this.name = name;
            this.price = price;
            this.text = text;
        }
    }

    private static class Account {
        final int id;
        String name;
        String password;
        String email = "";
        String tel = "";
        String headBg = "0";
        String hdData;
        int balance;
        final Set<String> books = new HashSet<>();
        final Set<String> chapters = new HashSet<>();
        final Map<String, Integer> credit = new HashMap<>();
        final Set<Integer> deletedOffers = new HashSet<>();
        final List<JSONObject> records = new ArrayList<>();

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    private static class Order {
        final int id = nextOrderId++;
        final int uid;
        final Book book;
        final String date = now();
        final List<Chap> chaps = new ArrayList<>();
        int payMode;
        int amount;

        Order(Account a, Book book) {
            this.uid = a.id;
            this.book = book;
        }
    }
}
