/*
 * Runs a remote keyword search and shows the matching books in a flip layout. A search starts
 * either from the "key_word" intent extra in onCreate or from the search bar through the
 * ISearchCallBack callback. Both paths go through serachKey, which fills the bar, checks
 * connectivity and starts a GetSearchResult task. The task fetches in the background, then passes
 * a non-empty result list with its keyword to the flip layout, or shows a toast when nothing came
 * back.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixneren.reader.ui.view.ISearchCallBack;
import com.ixneren.reader.ui.view.SearchBarView;
import com.ixneren.reader.ui.view.SearchFliplayout;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;

import java.util.List;

public class SearchResultActivity extends AnalyticsSupportedActivity implements ISearchCallBack,View.OnClickListener {
	
	private SearchFliplayout flipLayout;
	private SearchBarView searchBar;
	private View btnBack; 
	
	private ContentService contentService;

	private String tmpKeyword="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act);
		contentService = new ContentService(this);
		
		// The offline toast is only a warning: views are still set up, and a keyword search
		// started below shows its own offline toast as well.
		if (!isOnline()){
			Toast t = Toast.makeText(this, "没有网络连接、请检查手机网络设置。", Toast.LENGTH_SHORT);
			t.show();
		}
		
		initView();
		
		//进来后马上检索
		String keyWord =getIntent().getStringExtra("key_word");
		// A missing or blank keyword starts no search, so the screen opens with an empty result
		// area.
		if(keyWord!=null && keyWord.trim().length()>0){
			serachKey(keyWord);
		}
		
	}
	
	public boolean isOnline(){
		return AndroidUtils.isOnline(this);
	}
	
	
	
	private void initView(){
		flipLayout = (SearchFliplayout) findViewById(R.id.seatchact_fliplayout);
		searchBar=(SearchBarView) findViewById(R.id.seatchact_searchbar);
		searchBar.setISearchCallBack(this);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void serachKey(String keyWord) {
		searchBar.setText(keyWord);
		tmpKeyword=keyWord;
	    if(AndroidUtils.isOnline(this))
	    	new GetSearchResult().execute(keyWord);
	    else
	    	Toast.makeText(this, "没有网络连接、请检查手机网络设置。", 300).show();
	}

	 /**
	  * The fetched list and keyword are kept in fields because doInBackground returns nothing;
	  * onPostExecute reads them back on the UI thread.
	  */
	 private class GetSearchResult extends AsyncTask<String, Integer, String> {
		 private ProgressDialog mProgressDialog = null;
		 private List<Bookbase> searchBook;
		 private String keyWord;
		 
	        protected void onPreExecute() {
	        	super.onPreExecute();
	        	
	        	mProgressDialog = new ProgressDialog(SearchResultActivity.this);
				mProgressDialog.setMessage("正在获取内容...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();

	        }

	        @Override
	        protected String doInBackground(String... params) {
	        	keyWord=params[0];
	            try {
	            	 // Asks for at most 100 results starting at offset 0. On any exception
	            	 // searchBook stays null, which onPostExecute treats the same as an empty
	            	 // result.
	            	 searchBook = contentService.getRemoteSearchResultByKeyWord(keyWord,
	            			 0, 100);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return null;
	        }

	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            try{mProgressDialog.cancel();}catch(Exception e1){}
	            if(searchBook!=null && searchBook.size()>0){
	            	flipLayout.nextPage(searchBook, keyWord);
				}else{
					Toast.makeText(getApplicationContext(), "抱歉,未检索到相关内容!", 500).show();
				}
	        }
	    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and returns true so the key is consumed.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==btnBack){
			this.finish();
		}
		
	}
	
	
}
