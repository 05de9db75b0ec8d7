// Stand-in for the reading engine's BookReader (the engine's writer of a BookModel): it writes
// paragraphs into the model's text model. A paragraph takes the kind on top of the kind stack (0
// text, 1 title) unless it is begun with a kind of its own.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class BookReader {
	public final BookModel Model;

	private ZLTextModel myCurrentTextModel;
	private final List<Byte> myKindStack = new ArrayList<Byte>();
	private StringBuilder myParagraph;
	private byte myParagraphKind;
	private boolean myInited;

	public BookReader(BookModel model) {
		Model = model;
	}

	public void setMainTextModel() {
		myCurrentTextModel = Model.getTextModel();
	}

	public void pushKind(byte kind) {
		myKindStack.add(kind);
	}

	public void popKind() {
		if (!myKindStack.isEmpty()) {
			myKindStack.remove(myKindStack.size() - 1);
		}
	}

	/** The engine collects titles for its table of contents here; the app takes its directory from the server, so nothing is kept. */
	public void enterTitle() {
	}

	public void exitTitle() {
	}

	public void beginParagraph() {
		beginParagraph(myKindStack.isEmpty() ? 0 : myKindStack.get(myKindStack.size() - 1));
	}

	public void beginParagraph(byte kind) {
		myParagraphKind = kind;
		myParagraph = new StringBuilder();
	}

	public void endParagraph() {
		if (myParagraph != null && myCurrentTextModel != null) {
			myCurrentTextModel.addParagraph(myParagraphKind, myParagraph.toString());
		}
		myParagraph = null;
	}

	public void addData(char[] data) {
		if (myParagraph != null) {
			myParagraph.append(data);
		}
	}

	/** A fixed space as wide as length spaces. */
	public void addFixedHSpace(short length) {
		if (myParagraph != null) {
			for (int i = 0; i < length; i++) {
				myParagraph.append(' ');
			}
		}
	}

	public boolean IsInited() {
		return myInited;
	}

	public void setInited(boolean inited) {
		myInited = inited;
	}
}
