/*
 * Lays out hot search words as colored tag views that wrap into centered rows. setData replaces
 * all children with HotWordText views, and each one copies the activity given by setActivity at
 * the moment it is created, so words added before setActivity have no activity to search with.
 * onMeasure measures every visible child at its natural size, simulates the row wrapping to find
 * the height, and stores one shared row height in the line_height field. onLayout repeats the same
 * wrap test, uses that stored height to step down, and places each finished row centered
 * horizontally.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.reader.ui.SearchActivity;

import java.util.List;
import java.util.Random;

public class HotWordView extends ViewGroup
{
	/**
	 * Handed to each HotWordText child created in setData, whose click searches the word.
	 */
	SearchActivity mOwnActivity = null;
	public static final int DEFAULT_HORIZONTAL_SPACING = 5;
	public static final int DEFAULT_VERTICAL_SPACING = 5;
	
	private int horizontalSpacing = 8;
	private int verticalSpacing = 6;
	/**
	 * Row step used by onLayout: the tallest visible child's measured height plus verticalSpacing,
	 * written at the end of onMeasure.
	 */
	private int line_height;
	
	public HotWordView(Context context)
	{
		super(context);
	}
	
	public HotWordView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setActivity(SearchActivity activity){
		this.mOwnActivity = activity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();
		int count = getChildCount();
		int line_height = 0;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				// UNSPECIFIED lets each word take its full text width, so a single long word is
				// never shrunk to fit the row.
				child.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
				int childw = child.getMeasuredWidth();
				// The maximum is never reset per row, so every row gets the height of the tallest
				// child in the whole view.
				line_height = Math.max(line_height, child.getMeasuredHeight() + verticalSpacing);

				// Wrap test, for example with width 300, xpos 200, a child 100 wide and spacing 8:
				// 308 > 300, so the child opens a new row at the left padding.
				if (xpos + childw + horizontalSpacing > width)
				{
					xpos = getPaddingLeft();
					ypos += line_height;
					xpos += horizontalSpacing + childw;
				}
				else
				{
					xpos += horizontalSpacing + childw;
				}
			}
		}
		
		// Saved so that onLayout steps rows by the same height that measurement assumed.
		this.line_height = line_height;
		// In UNSPECIFIED mode the height is the content height. In AT_MOST mode, the content
		// height is used only when it is smaller than the given size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			height = ypos + line_height;
		}
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && ypos + line_height < height)
		{
			height = ypos + line_height;
		}

		setMeasuredDimension(width, height);
		Log.e("VIEW_V", "onMeasure end...");
	}

	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(1, 1);
	}

	protected boolean checkLayoutParams(LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		int width = r - l;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		
		// These describe the pending row: the index of its first child, how many cells it holds,
		// and their summed widths with one spacing each.
		int startId = 0;
		int cellCount = 0;
		int totalWidth = 0;
		
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			
			if (child.getVisibility() != GONE)
			{
				int childw = child.getMeasuredWidth();
				if (xpos + childw + horizontalSpacing > width)
				{
					// lay out the finished row centered, then start a new row with this child
					xpos = (width - totalWidth) / 2;
					for (int c = 0 ; c < cellCount; c++) {
						View cView = getChildAt(c + startId);
						int cw = cView.getMeasuredWidth();
						int ch = cView.getMeasuredHeight();
						cView.layout(xpos, ypos, xpos + cw, ypos + ch);
						xpos += horizontalSpacing + cw;
					}					
					// The child that caused the wrap becomes the first cell of the new row.
					xpos = getPaddingLeft() + childw + horizontalSpacing;
					ypos += line_height;
					startId = i;
					cellCount = 1;
					totalWidth = childw + horizontalSpacing;
					continue;
				}
				
				xpos += horizontalSpacing + childw;
				totalWidth += horizontalSpacing + childw;
				cellCount++;
			}
		}
		
		// The last row never triggers the wrap branch, so it is placed here once the loop ends.
		if (cellCount > 0) {
			// Example of the centering: width 300 and two 100-wide words with spacing 8 give
			// totalWidth 216, so the row starts at x 42. Because the trailing spacing is counted,
			// the row sits 4px left of exact center.
			xpos = (width - totalWidth) / 2;
			for (int c = 0 ; c < cellCount; c++) {
				View cView = getChildAt(c + startId);
				int cw = cView.getMeasuredWidth();
				int ch = cView.getMeasuredHeight();
				cView.layout(xpos, ypos, xpos + cw, ypos + ch);
				xpos += horizontalSpacing + cw;
			}					
		}
		
		Log.e("VIEW_V", "onLayout end...");
	}
	
	public void setData(List<String> hotWords){
		// Existing words are removed first, so each call replaces the list instead of appending to
		// it.
		this.removeAllViews();
		for(int i = 0 ; i < hotWords.size(); i++){
			HotWordText text = new HotWordText(getContext());
			text.mOwnActivity = mOwnActivity;
			text.setData(hotWords.get(i));
			this.addView(text,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
												   ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * A single tag with fixed padding and white 18sp text; clicking it runs a search for its own
	 * word.
	 */
	static class HotWordText extends TextView {
		String mHotWord;
		private static int[] bgColorList = new int[]{0xff09cdc8, 0xff07cc9d, 0xff87c361, 0xffd78c7e, 0xff77b1bc, 0xffaa91b7, 0xff8eb1b9};
		SearchActivity mOwnActivity;
		// One generator for all words, so background colors are picked independently per word.
		private static Random r = new Random();
		public HotWordText(Context context) {
			super(context);
		}
		
		public void setData(String data){
			mHotWord = data;
			this.setText(data);
			this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
											  ViewGroup.LayoutParams.WRAP_CONTENT));
			this.setGravity(Gravity.CENTER);
			this.setPadding(30, 5, 30, 5);
			this.setTextColor(Color.WHITE);
			this.setTextSize(18.0f);
			// The color is drawn each time setData runs, so the same word can get a different
			// color when the list is reloaded.
			this.setBackgroundColor(bgColorList[r.nextInt(bgColorList.length)]);
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the activity handed over by HotWordView.setData.
					mOwnActivity.executeSearch(mHotWord);
				}
			});
		}
	}
}
