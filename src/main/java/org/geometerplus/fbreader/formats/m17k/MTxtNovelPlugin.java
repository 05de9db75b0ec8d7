/*
 * Format plugin for the "17kTN" book type, whose text comes chapter by chapter through
 * MTxtNovelReader. readMetaInfo copies the book name from the ZL17KPlainTxtFile into the title.
 * readModel attaches a new reader to the book, switches on automatic payment of VIP chapters,
 * picks the start chapter and position, loads that chapter and stores the position. Annotation and
 * cover are not read and come back null.
 */
package org.geometerplus.fbreader.formats.m17k;

import android.util.Log;

import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.network.ErrorMsgException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.JavaFormatPlugin;
import org.geometerplus.fbreader.library.M17kPlainTxtBook;
import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class MTxtNovelPlugin extends JavaFormatPlugin {
    public MTxtNovelPlugin() {
        super("17kTN"); // Type 类型，5个字符
    }

    @Override
    public String readAnnotation(ZLFile file) {
		return null;
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

    // 初始化 ReadBook 标题等信息
	@Override
	public boolean readMetaInfo(ReadBook book) {
		// book.File must be a ZL17KPlainTxtFile or the cast throws ClassCastException.
		ZL17KPlainTxtFile txt17KFile = (ZL17KPlainTxtFile) book.File;
        book.setTitle(txt17KFile.getBookName());
		return true;
	}


	@Override
	public boolean readModel(BookModel model) throws ErrorMsgException {
		ZL17KPlainTxtFile txt17KFile = (ZL17KPlainTxtFile) model.Book.File;

        String bookid = txt17KFile.getBookId();
        MTxtNovelReader mReader = new MTxtNovelReader(bookid, model);
        ((M17kPlainTxtBook) model.Book).setReader(mReader);
        ((FBReaderApp) FBReaderApp.Instance()).IsAutoPayVIPChapter.setValue(true);



        String chapterId = null;
        ZLTextPosition lastReadPosition = null;
        // With a stored position, a bookmark takes priority over the book's saved position;
        // without one, the chapter id carried by the file is used.
        if (txt17KFile.isUsingStoredPosition()) {
        	Log.d("VVVV", "txt17KFile.isUsingStoredPosition(): 1111 " );
        	if (txt17KFile.getBookMark() != null) {
        		BookMark bookMark = txt17KFile.getBookMark();
        		Log.d("VVVV", "txt17KFile.isUsingStoredPosition(): 2222 mark info: " + bookMark.getParagraph() + " w:" + bookMark.getWord() + " char: " + bookMark.getCharIdx());
        		lastReadPosition = new ZLTextFixedPosition((int)bookMark.getParagraph(), (int)bookMark.getWord(), (int)bookMark.getCharIdx());
        		chapterId = bookMark.getChapterId();
        	} else {
        		Log.d("VVVV", "txt17KFile.isUsingStoredPosition(): 3333 " );
        		lastReadPosition = model.Book.getStoredPosition();
        		if (lastReadPosition != null) {
        			// The saved position's tag holds the chapter id; if there is no saved
        			// position, chapterId stays null.
        			chapterId = lastReadPosition.getTag();
        		}
        	}
        } else {
        	chapterId = txt17KFile.getChapterId();
        }
        // A null or unknown chapterId makes gotoChapterById fall back to the first chapter.
        mReader.readChapter(chapterId);
        Log.d("VVVV", "txt17KFile.isUsingStoredPosition(): " + txt17KFile.isUsingStoredPosition());


        // A fresh open records the view's current start cursor; a restored open records the
        // bookmark or saved position, which is null when neither existed.
        if (!txt17KFile.isUsingStoredPosition()) {
        	FBReaderApp reader = ((FBReaderApp)FBReaderApp.Instance());
        	model.Book.storePosition(reader.BookTextView.getStartCursor());
        } else {
            model.Book.storePosition(lastReadPosition);
        }
        return true;
    }
}
