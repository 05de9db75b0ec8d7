/*
 * Lists books in one category: the title and category id come from intent extras, and each page
 * request passes offset and pageCount to ContentService.getClassificationBooks.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;

import java.util.List;

public class CategoryListActivity extends CommonBookListActivity {
	@Override
	protected String getStrTitle() {
		return getIntent().getStringExtra("category_title");
	}

	@Override
	public List<Bookbase> getDataWithPage(int offset, int pageCount)
			throws Exception {
		String typeId = getIntent().getStringExtra("category_id");
		ContentService contentService = new ContentService(this);
		return contentService.getClassificationBooks(typeId, offset, pageCount);
	}
}
