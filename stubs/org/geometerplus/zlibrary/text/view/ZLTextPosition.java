// Stand-in for the reading engine's ZLTextPosition (the engine's place in a text): paragraph, element
// (here the offset of a character in the paragraph) and character index, plus the chapter tag that
// the app added.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition {
	/** The chapter id of the position, when one was recorded with it; null otherwise. */
	protected String myTag;

	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public String getTag() {
		return myTag;
	}

	public void setTag(String tag) {
		myTag = tag;
	}
}
