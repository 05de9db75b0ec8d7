// Stand-in for the reading engine's ZLTextWordCursor (the engine's movable place in the shown text):
// the view keeps one at the start and one at the end of the page it shows.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor extends ZLTextPosition {
	private int myParagraphIndex;
	private int myElementIndex;

	public void moveTo(int paragraphIndex, int elementIndex) {
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
	}

	public void moveToParagraphStart() {
		myElementIndex = 0;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	/**
	 * Always 0: this cursor keeps no character index, unlike the engine's, which tracks one within
	 * the current word.
	 */
	public int getCharIndex() {
		return 0;
	}
}
