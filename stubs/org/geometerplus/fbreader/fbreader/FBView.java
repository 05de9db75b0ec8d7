// Stand-in for the reading engine's FBView with its Android widget (the engine's text view): one View
// that shows the text model's paragraphs as plain lines of text, a page at a time from its start
// cursor, or the app's paid-chapter page in their place. A tap on the right half turns to the next
// page, on the left half back; on the paid-chapter page the tap goes to that page.
package org.geometerplus.fbreader.fbreader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.fbreader.formats.m17k.MTxtNovelReader;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class FBView extends View {
	/** The body of a chapter that has no content. */
	public static char[][] emptyContents = new char[0][];

	private final FBReaderApp myReader;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int myMargin;

	private ZLTextModel myModel;
	private final ZLTextWordCursor myStartCursor = new ZLTextWordCursor();
	private final ZLTextWordCursor myEndCursor = new ZLTextWordCursor();
	private final LinkedList<ZLTextFixedPosition> myPreviousPages = new LinkedList<ZLTextFixedPosition>();
	private VIPChapterDrawInfo myVIPChapterDrawInfo;
	private List<String> myPageLines;

	public FBView(FBReaderApp reader) {
		super(reader.getAppContext());
		myReader = reader;
		myPaint.setColor(Color.BLACK);
		myPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		myMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setBackgroundColor(Color.rgb(0xf5, 0xec, 0xd7));
	}

	public synchronized void setModel(ZLTextModel model) {
		myModel = model;
		myStartCursor.moveTo(0, 0);
		myEndCursor.moveTo(0, 0);
		myPreviousPages.clear();
		clearCaches();
	}

	public ZLTextWordCursor getStartCursor() {
		return myStartCursor;
	}

	public ZLTextWordCursor getEndCursor() {
		return myEndCursor;
	}

	public synchronized void gotoPosition(ZLTextPosition position) {
		myStartCursor.moveTo(position.getParagraphIndex(), position.getElementIndex());
		myPreviousPages.clear();
		clearCaches();
	}

	/** Drops the laid-out page, so that it is laid out again when drawn. */
	public synchronized void clearCaches() {
		myPageLines = null;
		postInvalidate();
	}

	public synchronized void initVIPChapterDrawInfo(MTxtNovelReader reader, Chapter chapter) {
		myVIPChapterDrawInfo = new VIPChapterDrawInfo(myReader, chapter);
		clearCaches();
	}

	public synchronized void destroyVIPChapterDrawInfo() {
		myVIPChapterDrawInfo = null;
		clearCaches();
	}

	/** The paid-chapter page shown, or null when the text is shown. */
	public synchronized VIPChapterDrawInfo getVIPChapterDrawInfo() {
		return myVIPChapterDrawInfo;
	}

	public void repaint() {
		postInvalidate();
	}

	private int getLineHeight() {
		// Fixed at one and a half times the 18sp text size; the engine takes fonts and line
		// spacing from its text styles.
		return (int) (myPaint.getTextSize() * 3 / 2);
	}

	/** The end of the longest piece of text from start on that fits in width. */
	private int fit(String text, int start, int width) {
		float used = 0;
		int end = start;
		while (end < text.length()) {
			used += myPaint.measureText(text, end, end + 1);
			if (used > width && end > start) {
				break;
			}
			end++;
		}
		return end;
	}

	private void addWrapped(List<String> lines, String text, int width) {
		int start = 0;
		do {
			int end = fit(text, start, width);
			lines.add(text.substring(start, end));
			start = end;
		} while (start < text.length());
	}

	/**
	 * The lines of the page shown: those of the paid-chapter page, or the text from the start cursor
	 * on, as many as fit; the end cursor is then moved behind the last of them.
	 */
	public synchronized List<String> getPageLines() {
		if (myPageLines != null) {
			return myPageLines;
		}
		final List<String> lines = new ArrayList<String>();
		final int width = getWidth() - 2 * myMargin;
		final int maxLines = (getHeight() - 2 * myMargin) / getLineHeight();
		if (width <= 0 || maxLines <= 0) {
			return lines;
		}
		if (myVIPChapterDrawInfo != null) {
			for (String line : myVIPChapterDrawInfo.getLines()) {
				addWrapped(lines, line, width);
			}
		} else if (myModel != null) {
			final int count = myModel.getParagraphsNumber();
			int paragraph = myStartCursor.getParagraphIndex();
			int offset = myStartCursor.getElementIndex();
			while (paragraph < count && lines.size() < maxLines) {
				final String text = myModel.getParagraphText(paragraph);
				while (offset < text.length() && lines.size() < maxLines) {
					final int end = fit(text, offset, width);
					lines.add(text.substring(offset, end));
					offset = end;
				}
				if (offset >= text.length()) {
					if (myModel.getParagraphKind(paragraph) == 1 && lines.size() < maxLines) {
						lines.add("");
					}
					paragraph++;
					offset = 0;
				}
			}
			myEndCursor.moveTo(paragraph, offset);
		}
		myPageLines = lines;
		return lines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final List<String> lines = getPageLines();
		int y = myMargin;
		for (String line : lines) {
			y += getLineHeight();
			canvas.drawText(line, myMargin, y, myPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clearCaches();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onFingerSingleTap((int) event.getX(), (int) event.getY());
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void onFingerSingleTap(int x, int y) {
		final VIPChapterDrawInfo vipInfo = getVIPChapterDrawInfo();
		if (vipInfo != null) {
			vipInfo.onFingerSingleTap(x, y);
		} else if (x >= getWidth() / 2) {
			turnPageForward();
		} else {
			turnPageBackward();
		}
	}

	private synchronized void turnPageForward() {
		getPageLines();
		if (myModel != null && myEndCursor.getParagraphIndex() < myModel.getParagraphsNumber()) {
			myPreviousPages.addFirst(new ZLTextFixedPosition(myStartCursor.getParagraphIndex(), myStartCursor.getElementIndex(), 0));
			myStartCursor.moveTo(myEndCursor.getParagraphIndex(), myEndCursor.getElementIndex());
			clearCaches();
		}
	}

	private synchronized void turnPageBackward() {
		if (!myPreviousPages.isEmpty()) {
			final ZLTextFixedPosition previous = myPreviousPages.removeFirst();
			myStartCursor.moveTo(previous.getParagraphIndex(), previous.getElementIndex());
			clearCaches();
		} else if (myStartCursor.getParagraphIndex() > 0 || myStartCursor.getElementIndex() > 0) {
			myStartCursor.moveTo(myStartCursor.getElementIndex() > 0 ? myStartCursor.getParagraphIndex() : myStartCursor.getParagraphIndex() - 1, 0);
			clearCaches();
		}
	}
}
