/*
 * Shows a book's comments in a CommentListLayout, with a "more comments" footer added after the
 * comment rows. setBookId stores the id and starts a background load that fetches the book's
 * comments and appends them to allComment. Back on the UI thread, updateView rebuilds the list
 * from allComment and adds the footer again, hidden. Tapping the footer starts another load when
 * the device is online. The start offset moves after each load and is passed to execute, but the
 * fetch itself asks only by book id.
 */
package com.ixneren.reader.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.entity.Comment;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookIntroductionCommentView extends LinearLayout implements View.OnClickListener{

	private Context context;
	private View loadMoreView;
	/**
	 * Holds the comments gathered across loads. The background tasks change it off the UI thread,
	 * and updateView hands the whole list to the layout.
	 */
	private List<Comment> allComment = new ArrayList<Comment>();
	private String bookId;
	private ImageView updateCommentImg;
	private List<Comment> commentList;
	/**
	 * After the first load this becomes the number of comments received, and each later load adds
	 * 20. For example, 15 received gives 15, then 35.
	 */
	private int start = 0;
	private CommentListLayout commentListLayout;
	
	public BookIntroductionCommentView(Context context){
		super(context);
		this.context = context;
		initView();
	}
	
	public BookIntroductionCommentView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public BookIntroductionCommentView(Context context, String bookid){
		super(context);
		this.context = context;
		bookId = bookid;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bookintroduction_comment, this, true);
		// The footer is inflated without a parent so that it can be added to the comment list as a
		// child.
		loadMoreView = getView();
		loadMoreView.setOnClickListener(this);
		loadMoreView.setVisibility(View.GONE);
		commentListLayout = (CommentListLayout)findViewById(R.id.commentListLayout);
		commentListLayout.addView(loadMoreView);
		updateCommentImg = (ImageView)findViewById(R.id.updatecommentimg);
		commentList = new ArrayList<Comment>();
		updateCommentImg.setOnClickListener(this);
	}
	
	/**
	 * Clears every child, footer included, then gives the layout all of allComment and adds the
	 * footer back as the last child.
	 */
	public void updateView(){
		commentListLayout.removeView(loadMoreView);
		commentListLayout.removeAllViews();
		int size = commentListLayout.getChildCount();
		commentListLayout.setData(allComment);
		commentListLayout.resfhView(size);
		commentListLayout.addView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
	}
	
	private class GetBookCommentById extends AsyncTask<Integer,Integer,List<Comment>>{

		private String bookId;
		
		public GetBookCommentById(String bookId){
			this.bookId = bookId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected List<Comment> doInBackground(Integer... params) {
			// Starts as an empty list so that any caught exception gives an empty result.
			// onPostExecute then skips the redraw.
			List<Comment> moreCommentList = new ArrayList<Comment>();
			try {
				moreCommentList = new ContentService(context).getComments(bookId);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs on the background thread, so commentList, allComment and start are all
			// changed off the UI thread.
			commentList = moreCommentList;
			allComment.addAll(commentList);
			if (start == 0){
				start = commentList.size();
			}else{
				start+=20;
			}
			return moreCommentList;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			// Only a non-empty result redraws, so a load that returns nothing leaves the list as
			// it was.
			if (result != null && result.size() > 0) {
				updateView();
			}
		}
		
	}
	
	/**
	 * Does the same fetch as GetBookCommentById but clears allComment first, so the list is
	 * replaced rather than extended. It shows a progress dialog while it runs.
	 */
	private class RefreshCommentTask extends AsyncTask<Integer,Integer,List<Comment>>{
		private ProgressDialog pd;
		
		public RefreshCommentTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setMessage("正在刷新数据...");
			pd.show();
		}

		@Override
		protected List<Comment> doInBackground(Integer... params) {
			List<Comment> moreCommentList = new ArrayList<Comment>();
			try {
				moreCommentList = new ContentService(context).getComments(bookId);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			commentList = moreCommentList;
			allComment.clear();
			allComment.addAll(commentList);
			if (start == 0){
				start = commentList.size();
			}else{
				start+=20;
			}
			return moreCommentList;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			try{
				// Any exception from closing the dialog is ignored, so the list still updates
				// afterwards.
				pd.cancel();
			}catch(Exception e){}
			if (result != null && result.size() > 0) {
				updateView();
			}
		}
		
	}
	
	/**
	 * Builds a new footer on every call, with its label set and this view as the click listener.
	 * onClick compares by identity against loadMoreView, so only the instance stored in initView
	 * starts a load.
	 */
	public View getView(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ranking_loadmore, null);
		TextView textView = (TextView)view.findViewById(R.id.loadmore_text);
		textView.setText("更多评论");
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if (v == loadMoreView){
			// Loading needs a network connection; when offline, a tap only shows a toast.
			if (AndroidUtils.isOnline(context)){
				new GetBookCommentById(bookId).execute(start,0);
			}else{
				Toast.makeText(context, "没有网络连接、请检查手机网络设置。", 200).show();
			}
		}
		else if (v == updateCommentImg){
			SystemSettingSharedPreferencesUtils sssp = new SystemSettingSharedPreferencesUtils(context);
			sssp.readStr("userTokenId");
			Toast.makeText(context, "请登录17k网站发表评论！", 200).show();
		}
	}
	
	public void setBookId(String bookId){
		this.bookId = bookId;
		// Starts a load that appends to whatever is already held, because allComment is not
		// cleared here.
		new GetBookCommentById(bookId).execute(start);
	}
	
	public void refreshComment(){
	}
}
