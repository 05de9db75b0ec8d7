/*
 * Book list for one theme: the title comes from the "theme_title" extra, and each page of books is
 * fetched by the "theme_id" extra using the given start offset and count.
 */
package com.ixneren.reader.ui;

import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;

import java.util.List;

public class ThemeListActivity extends CommonBookListActivity{


	@Override
	protected String getStrTitle() {
		return this.getIntent().getStringExtra("theme_title");
	}

	@Override
	public List<Bookbase> getDataWithPage(int start, int pageCount) throws Exception {
		String themeId= getIntent().getStringExtra("theme_id");
		return new ContentService(this).getZhuanTiBooks(themeId, start, pageCount);
	}
}
