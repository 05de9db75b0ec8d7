// Stand-in for the reading engine's Book (the engine's book record, named ReadBook in this app): the
// book's file, its title and the position it is to be opened at, kept in memory by the file's path
// from one open to the next.
package org.geometerplus.fbreader.library;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.HashMap;

public class ReadBook {
	public final ZLFile File;

	private static final HashMap<String, ZLTextPosition> ourStoredPositions = new HashMap<String, ZLTextPosition>();

	private String myTitle;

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
		return ourStoredPositions.get(File.getPath());
	}

	public void storePosition(ZLTextPosition position) {
		ourStoredPositions.put(File.getPath(), position);
	}
}
