/*
 * Shows the details of a voice book and lets the user trial-listen to it, buy it or add it to the
 * shelf. onCreate reads the book id from the launching intent and, when online, starts
 * GetRemoteBookInfo. Its onPostExecute stores introBook and voiceBook and fills the layout through
 * updateView. Both button handlers do nothing until those fields are set. A static Handler lets
 * download code post completion messages to the current instance, which marks the chapter as done
 * in the chapter list adapter.
 */
package com.ixneren.reader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.common.KConstants;
import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.view.VoiceItemAdapter;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.IntroductionBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.DownloadBookTaskManager;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;

/**
 *语音书籍详细信息界面的ui类，该类继承自AnalyticsSupportedActivity
 */
public class VoiceIntroductionActivity extends AnalyticsSupportedActivity {

	private ImageView topBackBtn;
	private TextView topBarTitle;
	private LinearLayout rootViewLayout,noNetorkLayout;
	private ImageView bookCover;
	private TextView bookName;
	private TextView autherName;
	private TextView bookType;
	private TextView bookPrice;
	private TextView bookIntro;
	private Button testListenBtn;
	private Button buyBookBtn;
	private String bookId;
	ShelfBook voiceBook;
	private IntroductionBook introBook;
	private ListView mListView;
	private VoiceItemAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance; each onCreate replaces it with a handler bound to
	 * the newest instance.
	 */
	private static Handler downloadHandler;

	/**
	 * Lets download code post messages to the most recently created instance of this screen.
	 */
	public static Handler getHandler() {
		return downloadHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_introduction_act);

		initView();

		// The caller passes the book id under the "bookId" extra; it is used for the request, the
		// trial audio URL, the purchase check and refresh.
		bookId = getIntent().getStringExtra("bookId");
		if(AndroidUtils.isOnline(this)){
			new GetRemoteBookInfo().execute(new String[]{bookId});
		}
		else{
			// Offline, no request is made and only the no-network layout is shown; the refresh
			// menu can start the load later.
			rootViewLayout.setVisibility(View.GONE);
			noNetorkLayout.setVisibility(View.VISIBLE);
		}


        //设置下载监听handler
		downloadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg != null){
					if(msg.what == DownloadBookTaskManager.MSG_SHOW_TOAST){
						// For MSG_SHOW_TOAST the sender packs a three-element array: boxed chapter
						// id, toast text and boxed success flag, in that order, and the casts must
						// match it.
						Object[] completeInfo = (Object[]) msg.obj;
						int chapterId = (Integer) completeInfo[0];
						String toastInfo = (String)completeInfo[1];
						boolean downloadSuccess = (Boolean)completeInfo[2];

						if(downloadSuccess){
							// Only a successful download updates the chapter list; the toast is
							// shown whether it succeeded or failed.
							mAdapter.setDownloadComplete(chapterId);
						}
						Toast.makeText(VoiceIntroductionActivity.this,toastInfo,Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	private void initView(){
		topBarTitle = (TextView) findViewById(R.id.bookintrodution_top_title);
		topBackBtn = (ImageView) findViewById(R.id.bookintrodution_top_back);
		topBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootViewLayout = (LinearLayout) findViewById(R.id.voice_root);
		noNetorkLayout = (LinearLayout) findViewById(R.id.system_nonetwork);
		bookCover = (ImageView) findViewById(R.id.bookinfo_coverimg);
		bookName = (TextView) findViewById(R.id.bookinfo_bookName);
		autherName = (TextView) findViewById(R.id.bookinfo_author);
		bookType = (TextView) findViewById(R.id.bookinfo_classificationname);
		bookPrice = (TextView) findViewById(R.id.bookinfo_price);
		bookIntro = (TextView) findViewById(R.id.bookinfo_intor);
		mListView = (ListView)findViewById(R.id.voiceinfo_list);
		testListenBtn = (Button) findViewById(R.id.bookintroduction_btn_read);
		//点击试听,只有但本书籍章节数大于4才开启第三方媒体播放器
		testListenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trial listening needs more than 4 chapters; with 4 or fewer, only a toast is
				// shown. The audio URL is bookId followed by "_001.m4a". Before the book has
				// loaded there is nothing to listen to.
				if(introBook == null){
					return;
				}
				if(introBook.getChapterCount()>4){
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://res.audiobooks.example/imgs/mp4file/"+bookId+"_001.m4a");
					it.setDataAndType(uri, "video/mp4");
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
				else{
					Toast.makeText(VoiceIntroductionActivity.this, "本书暂不支持试听!", 500).show();
				}

			}
		});
		buyBookBtn = (Button) findViewById(R.id.bookintroduction_btn_download);
		buyBookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断图书价格如果为0，则直接把图书加入书架，否则判断用户是否登录，如果已经登录，则判
				//断用户是否购买过此书，如果购买过则提示用户无需重复购买，未登录则弹出登录对话框。
				//书籍信息未加载成功时不做处理。
				if(voiceBook == null){
					return;
				}
				// A price of exactly 0.0 adds the book to the shelf directly; this includes every
				// book in free charging mode, whose price is set to 0 when it loads.
				if(voiceBook.getBookPrice() == 0.0){
					new AddBookToShelfTask(VoiceIntroductionActivity.this,voiceBook).execute();
				}
				else{
					if (AccountUtils.isLogined()) {
						// Logged-in users get a payment check for this book id; only the
						// already-paid case shows a message here.
						new AccountUtils.hasPayedAsyncTask(VoiceIntroductionActivity.this,bookId,new AccountUtils.HasPayedCallBack(){
							@Override
							public void notHasPayed() throws ErrorMsgException {

							}

							@Override
							public void hasPayed() throws ErrorMsgException {
								Toast.makeText(VoiceIntroductionActivity.this, "您已购买本书,无需重复购买!", 500).show();
							}
						}).execute(new String[]{""});
					} else {
						AccountUtils.showLoginDialog(VoiceIntroductionActivity.this);
					}
				}
				
			}
		});
	}
	
	/**
	 *设置书籍封面图片
	 * @param bookId
	 * @param imgUrl
	 */
	private void setBookCover(String bookId, String imgUrl){
		AsyncRecylingImageLoader.loadBookCoverImage(imgUrl, bookCover);
	}

	/**
	 *更新界面视图,设置标题头、封面、书籍名称、作者名称、分类、价格、简介和章节列表
	 * @param book
	 */
	private void updateView(IntroductionBook book){
		rootViewLayout.setVisibility(View.VISIBLE);
		noNetorkLayout.setVisibility(View.GONE);
		
		topBarTitle.setText(book.getBookName());
		setBookCover(book.getBookId(), book.getCoverImageUrl());
		bookName.setText(book.getBookName());
		autherName.setText("作者："+book.getAuthorPenname().trim());
		bookType.setText("分类："+book.getBookChannel().trim());
		// A price of 0 shows the free-listening label; any other price is shown with the currency
		// unit, for example 2.5 becomes "价格：2.5元".
		if(book.getPrice()==0){
			bookPrice.setText("价格：免费试听");
		}
		else{
			bookPrice.setText("价格："+book.getPrice()+"元");
		}
		bookIntro.setText(book.getIntroduction().trim());
		// A new adapter is built on each load, so a refresh replaces the chapter list and its
		// download state.
		mAdapter = new VoiceItemAdapter(this,this,book);
		mListView.setAdapter(mAdapter);
	}


	/**
	 * 任务向服务器发起网络请求，唯一的参数为书籍的bookId；
	 * 异步取服务器上的对象，该对象包含书籍的详细信息
	 */
	private class GetRemoteBookInfo extends AsyncTask<String, Integer, IntroductionBook>{

		/**
		 * The failure flag: an empty string means success, and any non-empty text makes
		 * onPostExecute show it instead of the result.
		 */
		String errorMsg =  "";
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(VoiceIntroductionActivity.this);
			mProgressDialog.setMessage("正在获取内容...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected IntroductionBook doInBackground(String... params) {
			String bookId = params[0];
			// If an exception other than ErrorMsgException is thrown, this empty object is
			// returned, but errorMsg is set, so it is not shown.
			IntroductionBook book = new IntroductionBook();
			try {
				book = new ContentService(getApplicationContext()).getRemoteVoiceIntroductionByBookId(bookId);
			} catch (ErrorMsgException e1) {
				errorMsg = e1.getLocalizedMessage();
				e1.printStackTrace();
			}catch(Exception e){
				errorMsg = "数据格式错误";
				e.printStackTrace();
			}
			return book;
		}

		@Override
		protected void onPostExecute(IntroductionBook result) {
			super.onPostExecute(result);
			try{
				mProgressDialog.cancel();
			}catch(Exception e){

			}
			if(errorMsg != null && errorMsg.length() >0){
				Toast.makeText(getApplicationContext(), errorMsg, 200).show();
			}
			else if(result!=null){

				introBook = result;
				// The book is marked as a voice book before the shelf copy is taken, and in free
				// mode its price is forced to 0 so both the price label and the buy button treat
				// it as free.
				introBook.setBookType(KConstants.BOOKTYPE_VOICE);
				if (KConstants.CHARGING_MODE == KConstants.FREE_MODE){
					introBook.setPrice(0.0);
				}
				// voiceBook is the object the buy button checks and adds to the shelf.
				voiceBook = introBook.getShelfBook();
                //更新view
				updateView(introBook);
			}else{
				Toast.makeText(VoiceIntroductionActivity.this, "Get data by this bookId is null", 500).show();
			}

		}

	}	

	/**
	 * 添加刷新菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, 1, "刷新").setIcon(R.drawable.menu_refresh);
		return true;
	}

	/*
	 * 点击刷新菜单时重新获取书籍信息
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Refresh runs a fresh load for the same bookId, with its own progress dialog and
			// error state.
			new GetRemoteBookInfo().execute(new String[]{bookId});
			break;
		}
		return false;
	}


	/**
	 * 将书籍添加到书架
	 * */
	public class AddBookToShelfTask extends AsyncTask{

		private Context context;
		private ProgressDialog pd;
		private ShelfBook book ;
		private String errMsg;
		private boolean addRet = false;
		public AddBookToShelfTask(Context c,ShelfBook book){
			this.context = c;
			this.book = book;
		}

		@Override
		protected void onPostExecute(Object result) {
			try{
				pd.dismiss();
				pd = null;
			}catch(Exception e){

			}
			// errMsg holds the outcome text for success and failure alike, so one toast reports
			// it.
			Toast.makeText(context, this.errMsg, 2000).show();

		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setMessage("正在添加到书架..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// If the book is not already on the shelf it is added; if it is, its create date is
			// reset to the current time in milliseconds as a string and saved, and this still
			// counts as success.
			ContentService cs = new ContentService(context);
			try {
				ShelfBook shelfbook = cs.getBook(this.book.getBookId());
				if (shelfbook == null) {
					cs.addBookToBookShelf(this.book);
					errMsg = "成功添加到书架";
					addRet = true;
					
				}else{
					shelfbook.setCreateDate(System.currentTimeMillis() + "");
					cs.updateBook(shelfbook);
					addRet = true;
					errMsg = "该图书已加入书架，无需重复添加";
				}
			} catch (ErrorMsgException e) {
				e.printStackTrace();
				addRet = false;
				errMsg = "网络错误、稍候再试";
			}
			return addRet;
		}
	} 

}
