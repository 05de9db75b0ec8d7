// Stand-in for the reading engine's Book (the engine's book record, named ReadBook in this app): the
// book's file, its title and the position it is to be opened at, kept in memory.
package org.geometerplus.fbreader.library;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ReadBook {
	public final ZLFile File;

	private String myTitle;
	private ZLTextPosition myStoredPosition;

	public ReadBook(ZLFile file) {
		File = file;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public ZLTextPosition getStoredPosition() {
		return myStoredPosition;
	}

	public void storePosition(ZLTextPosition position) {
		myStoredPosition = position;
	}
}
