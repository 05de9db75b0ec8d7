// Stand-in for the reading engine's BookModel (the engine's read-in book): the book and the text model
// that its plugin writes.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.library.ReadBook;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class BookModel {
	public final ReadBook Book;

	private final ZLTextModel myTextModel = new ZLTextModel();

	public BookModel(ReadBook book) {
		Book = book;
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}

	/** Empties the text, before another chapter is written into it. */
	public void reset() {
		myTextModel.clear();
	}
}
