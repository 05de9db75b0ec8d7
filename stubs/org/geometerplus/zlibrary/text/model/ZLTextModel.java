// Stand-in for the reading engine's ZLTextModel (the engine's text of a book): a list of paragraphs,
// each with its kind (0 text, 1 title) and its characters.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

public class ZLTextModel {
	private final List<Byte> myKinds = new ArrayList<Byte>();
	private final List<String> myTexts = new ArrayList<String>();

	public synchronized int getParagraphsNumber() {
		return myTexts.size();
	}

	public synchronized byte getParagraphKind(int index) {
		return myKinds.get(index);
	}

	public synchronized String getParagraphText(int index) {
		return myTexts.get(index);
	}

	public synchronized void addParagraph(byte kind, String text) {
		myKinds.add(kind);
		myTexts.add(text);
	}

	public synchronized void clear() {
		myKinds.clear();
		myTexts.clear();
	}
}
