/*
 * When a book model is open, starts payment for one chapter: it builds a Bookbase from the current
 * book's id and title, registers the pay handler on the reading activity and runs
 * BuyBookActivity.LoadDataTask for the chapter passed as the third parameter.
 */
package org.geometerplus.fbreader.fbreader;

import com.ixneren.reader.ui.BuyBookActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.library.M17kPlainTxtBook;

public class PaySingleChapterAction extends FBAction {

	public PaySingleChapterAction(FBReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run(Object... params) {
		if (Reader.Model != null) {
			M17kPlainTxtBook tbook = (M17kPlainTxtBook) Reader.Model.Book;
			Bookbase book = new Bookbase();
			book.setBookId(tbook.getBookId());
			book.setBookName(tbook.getTitle());
			ReadActivity activity = (ReadActivity) Reader.getAppContext();
			activity.registerPayHandler();
			// params must hold at least three values with a Chapter at index 2, and the app
			// context must be a ReadActivity for the cast above.
			new BuyBookActivity.LoadDataTask(Reader.getAppContext(), null, book, (Chapter) params[2]).execute("");
		}
	}
}
