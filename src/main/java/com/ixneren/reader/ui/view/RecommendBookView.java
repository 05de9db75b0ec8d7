/*
 * Wraps an inflated layout holding three RecommendBookItemView slots; callers attach getRootView
 * to their own parent.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.readerapi.entity.Bookbase;
import com.cyroren.ledushu.R;

import java.util.List;

/**
 * 一行推荐书（最多三本）
 */
public class RecommendBookView {
	private View rootView;
	private RecommendBookItemView[] itemViews = new RecommendBookItemView[3];

	public RecommendBookView(Context ctx) {
		// Inflated with no parent, so the root element's layout attributes are not applied here.
		rootView = LayoutInflater.from(ctx).inflate(R.layout.recommend_book_view, null);
		itemViews[0] = (RecommendBookItemView) rootView.findViewById(R.id.v_shelf_book1);
		itemViews[1] = (RecommendBookItemView) rootView.findViewById(R.id.v_shelf_book2);
		itemViews[2] = (RecommendBookItemView) rootView.findViewById(R.id.v_shelf_book3);
	}

	public View getRootView() {
		return rootView;
	}

	public void setData(List<Bookbase> books) {
		for (int i = 0; i < itemViews.length; i++) {
			// Slots beyond the list, or all three when the list is null, become INVISIBLE so the
			// row keeps its spacing. Two books show slots 0 and 1 and hide slot 2; books past the
			// third are ignored.
			if (books != null && i < books.size()) {
				itemViews[i].setVisibility(View.VISIBLE);
				itemViews[i].setData(books.get(i));
			} else {
				itemViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
}
