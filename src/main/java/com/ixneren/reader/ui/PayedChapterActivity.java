/*
 * Shows a book's chapter directory and marks the chapters the user has bought. When a bookId extra
 * is present, GetRemoteChapterList first requests the purchased chapters. It then reads the volume
 * list from the cached dir.ski file under the book's folder, falling back to the server. The
 * refresh button deletes that file and fetches both lists from the server. Both tasks write the
 * shared volumes field and then call updateView, which builds a fresh adapter and tags chapters
 * whose id matches a purchased one. The seek bar and the list's scroll position follow each other.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixneren.reader.ui.view.CheckChapterListAdapter;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.JSONHandle;
import com.ixneren.readerapi.utils.FileUtils;
import com.ixneren.readerapi.utils.LogUtil;
import com.cyroren.ledushu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PayedChapterActivity extends AnalyticsSupportedActivity 
		implements View.OnClickListener,AdapterView.OnItemClickListener {

	private SeekBar chapterSeek;
	View topBarBack;
	private ListView chapterList;
	/**选中的位置*/
	private int selection;
	private ShelfBook shelfBook;
	
	/**
	 * Written by whichever background task finishes and read by updateView on the UI thread.
	 */
	private List<Volume> volumes;
	private List<Object> checkChapters=new ArrayList<Object>();
	private List<Object> chapters=new ArrayList<Object>();
	private String m_bookName;
	private String srcType;
	private String chapterName;
	private String bookId;
	private String chapterId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payed_chapter_act);
		Intent intent=getIntent();
		intiView();
		bookId = intent.getStringExtra("bookId");
		// A missing or empty bookId leaves the list empty, and no request is made.
		if(bookId!=null && bookId.length()>0){
			// The cache path is only logged here; GetRemoteChapterList builds it again.
			String path = GlobalConstants.BOOK_PATH+"/"+bookId+"/"+"dir.ski";
			LogUtil.d(this, path);
			new GetRemoteChapterList().execute(bookId);
		}
	}
	
	private void intiView(){
		topBarBack = findViewById(R.id.btn_back);
		topBarBack.setOnClickListener(this);
		
		chapterList = (ListView) findViewById(R.id.chaptercontent_chapterlist);
		chapterList.setOnItemClickListener(this);
		
		chapterSeek = (SeekBar) findViewById(R.id.chapterlist_seekbar);
		chapterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { 
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags move the list. The setProgress calls made by the scroll listener
				// therefore do not loop back into setSelection.
				if(fromUser){
					selection = seekBar.getProgress();
					chapterList.setSelection(selection);
				}
			}
		});
		chapterList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// When the last row is visible, progress jumps to totalItemCount so the thumb
				// reaches the end. For example, with 100 rows, 12 visible and the first at 88,
				// progress becomes 100 rather than 88.
				int progress=view.getFirstVisiblePosition();
				if((progress+visibleItemCount)>=totalItemCount){
					progress=totalItemCount;
				}
				chapterSeek.setProgress(progress);
			}
		});
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new RefreshRemoteDirectory().execute("");
			}
		});
	}
	
	/**
	 * Flattens volumes into one list, adding volume headers only when there is more than one
	 * volume. For example, two volumes of 3 chapters give 8 entries, while a single volume gives
	 * just its chapters. A null input gives an empty list.
	 */
	private List<Object> buildChapterList(List<Volume> vs){
		List<Object> data= new ArrayList<Object>();
		if(vs != null){
			for (Volume vt : vs) {
				if(vs.size()>1)
					data.add(vt);
				data.addAll(vt.getChapterList());
			}
			return data;
		}
		return data;
	}
	
	private void updateView(List<Chapter> chapterList){
		// A new adapter is built from volumes on every call, so a refresh replaces the whole list
		// rather than merging.
		CheckChapterListAdapter adapter=new CheckChapterListAdapter(this,volumes,false);
		this.chapterList.setAdapter(adapter);
		List<Object> objects =adapter.getChapterList();
		int firstChapterId = 0;
		boolean init = false;
		if(objects.size()>0){
			for (int i = 0; i < objects.size(); i++) {
				if(objects.get(i) instanceof Chapter){
					Chapter chapter = (Chapter) objects.get(i);
					/**记录第一章的序号*/
					if(!init){
						// Integer.valueOf throws NumberFormatException if the first chapter's id
						// is not a decimal integer.
						firstChapterId=Integer.valueOf(chapter.getId());
						init = true;
					}
					chapterHandle(chapter,chapterList,firstChapterId);
				}
			}
		}
		// The max equals the adapter count, volume headers included, which matches the
		// totalItemCount the scroll listener pushes at the end.
		chapterSeek.setMax(adapter.getCount());
	}
	
	/** 章节处理 */
	private void chapterHandle(Chapter chapter, List<Chapter> chapterList, int firstChapterId) {
		// Linear search by string id, stopping at the first match. A null purchased list, left
		// when its request failed, leaves every chapter unmarked.
		if(chapterList!=null){
			for (Chapter payedChapter : chapterList) {
				if(payedChapter.getId().equals(chapter.getId())){
					chapter.setDesc("已购买");
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(topBarBack==v){
			finish();
		}
	}
	
	/**
	 * 点击目录事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckChapterListAdapter adapter=(CheckChapterListAdapter) parent.getAdapter();
		Object object= adapter.getItem(position) ;
		if(object instanceof Chapter){
			Chapter chapter = (Chapter) object;
			if(chapter!=null && !chapter.getId().equals("-1")){
				
			}
		}else{
			// Rows that are not chapters, such as volume headers, only show a toast.
			Toast.makeText(this, "请重新选择章节信息！", 300).show();
		}
	}
	
	/**
	 * 获取章节列表
	 * 
	 */
	private class GetRemoteChapterList extends AsyncTask<String, Integer, Boolean>{
		
		private ProgressDialog mProgressDialog = null; 
		List<Chapter> chapterList = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PayedChapterActivity.this);
			mProgressDialog.setMessage("正在解析目录...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String bookId = params[0];
			try {
				// A failure here is only logged. The directory still loads, but with no purchased
				// marks.
				chapterList = new ContentService(getApplicationContext()).getBookPayedChapters(bookId);
			}catch (Exception e3) {
				e3.printStackTrace();
			}
			volumes=new ArrayList<Volume>();
			/**如果本地文件存在*/
			String path = GlobalConstants.BOOK_PATH+"/"+bookId+"/"+"dir.ski";
			// The cached file is tried first. A JSONException or ErrorMsgException while reading
			// it falls through to the server request below.
			if(FileUtils.isFileExist(path)){
				try {
					String JStr=FileUtils.readFiletoString(path, "utf-8");
					volumes=JSONHandle.getJSONVolumeList(JStr);
					if(volumes!=null){
						chapters = buildChapterList(volumes);
					}
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ErrorMsgException e) {
					e.printStackTrace();
				}
			}
			try {
				// Server fallback: any exception here fails the task, and onPostExecute shows the
				// failure toast.
				volumes=new ContentService(getApplicationContext()).getVolume(bookId);
				if(volumes!=null){
					chapters = buildChapterList(volumes);
				}
			} catch (ErrorMsgException e) {
				return false;
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Cancelling the dialog also dismisses it. The try block absorbs any error, for
				// example if the dialog was already closed by the user.
				mProgressDialog.cancel();
			} catch (Exception e) {
			}
			if(result){
				updateView(chapterList);
			}else{
				Toast.makeText(PayedChapterActivity.this, "解析目录失败、请在网络状态良好状态下重新进入。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Same flow as GetRemoteChapterList, except that it deletes the cached directory file first,
	 * so volumes always come from the server.
	 */
	private class RefreshRemoteDirectory extends AsyncTask<String,Integer,Boolean>{
		private ProgressDialog mProgressDialog = null;
		private List<Chapter> chapterList=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PayedChapterActivity.this);
			mProgressDialog.setMessage("正在刷新目录...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String localPath = GlobalConstants.BOOK_PATH+"/"+bookId+"/"+"dir.ski";
			if(FileUtils.isFileExist(localPath)){
				FileUtils.deleteFile(localPath);
			}
			try {
				// As in the first load, a failure leaves chapterList null, and the directory is
				// shown without purchased marks.
				chapterList = new ContentService(getApplicationContext()).getBookPayedChapters(bookId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				volumes = new ContentService(getApplicationContext()).getVolume(bookId);
				if(volumes!=null){
					chapters = buildChapterList(volumes);
				}
			} catch (ErrorMsgException e) {
				return false;
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
			
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result) {
				updateView(chapterList);
			} else {
				Toast.makeText(PayedChapterActivity.this,
						"刷新目录失败、请在网络状态良好状态下重新进入。", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
