/*
 * Shows a scrolling home tab with four channel panels (boutique, boy, girl and publications)
 * inflated into this view, with only one panel visible at a time. Tapping a channel label hides
 * the other panels and, the first time, starts an AsyncTask that fetches that channel's ranking
 * lists through ContentService in the background and builds the rows on the UI thread; later taps
 * only mark the label. The per-channel loaded flags are shared by the click handlers, the tasks
 * and init. init clears the flags and reloads the boutique channel together with the banner list.
 * Each BoutiqueBookItemView registers its cover view in a soft-reference list, and after every
 * load or scroll stop that list is walked to load covers near the window and reset distant ones to
 * the default drawable.
 */
package com.ixneren.reader.ui.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.opt.RecyclingBitmapDrawable;
import com.ixneren.reader.opt.RecyclingImageView;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.reader.ui.TabHomeActivity;
import com.ixneren.readerapi.entity.Bookbase;
import com.ixneren.readerapi.entity.PaiHang;
import com.ixneren.readerapi.entity.Url;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.readerapi.network.UrlManager;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TabHomeContentView so the owning activity can drive it through init and doRefresh,
 * and overrides the parent scroll view's getContainerView and doHandleScrollStop hooks.
 */
public class TabHomeBoutiqueView extends ScrollViewCanDetectStopEvent implements TabHomeActivity.TabHomeContentView {
	private TextView txtBoutiqueChannel;
	private TextView txtBoyChannel;
	private TextView txtGirlChannel;
	private TextView txtCommonChannel;
	private LinearLayout commonContentView;
	private LinearLayout boutiqueContentView;
	private LinearLayout boyContentView;
	private LinearLayout girlContentView;
	
	private TabHomeActivity mOwnActivity;
	
	private ViewGroup mContainerView;
	
	/**
	 * A flag becomes true only when its channel's task succeeds, and init sets all four back to
	 * false. While a flag is false, a tap on that label starts a fetch instead of only marking it.
	 * The flag also picks the progress text and decides whether a failure covers the page with the
	 * no-network view.
	 */
	private boolean boutiqueDataLoaded = false, boyDataLoaded = false, girlDataLoaded = false,commonDataLoaded = false;
	
	NotificationViewFlipper mBannerView;
	
	/**
	 * Soft references keep this list from holding the image views alive. Nothing in this class
	 * removes entries, so the list grows with every item built, including items from panels that
	 * later loads rebuild. Cleared references return null and are skipped in doHandleScrollStop.
	 */
	private List<SoftReference<RecyclingImageView>> mRecylingImageView = new ArrayList<SoftReference<RecyclingImageView>>();
	
	/**
	 * Filled by LoadBoutiqueData on its background thread when it is told to load banners. The
	 * last entry is shown inline in the boutique panel and the rest go to the flipper, so 4
	 * entries give 3 flipper pages and 1 inline message.
	 */
	List<Url> mUrlData = new ArrayList<Url>();
	
	public TabHomeBoutiqueView(TabHomeActivity context) {
		super(context);
		// initView runs before mOwnActivity is assigned; this works because initView only
		// registers listeners, and those read mOwnActivity later, when they fire.
		initView();
		this.mOwnActivity = context;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	private void initView(){
		// With a non-null root, inflate attaches the layout's children to this view and returns
		// the root, so mContainerView refers to this view itself.
		mContainerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.tab_home_boutique_content_layout, this);
		mBannerView = (NotificationViewFlipper) findViewById(R.id.banner_view);
		// The flipper stays hidden until a banner load returns more than one entry.
		mBannerView.setVisibility(GONE);
		
		boutiqueContentView = (LinearLayout)findViewById(R.id.tab_boutique_channel_content_view);
		boyContentView = (LinearLayout)findViewById(R.id.tab_boy_channel_content_view);
		girlContentView = (LinearLayout)findViewById(R.id.tab_girl_channel_content_view);
		commonContentView = (LinearLayout)findViewById(R.id.tab_common_channel_content_view);
		
		txtBoutiqueChannel = (TextView)findViewById(R.id.txt_boutique_channel);
		txtBoyChannel = (TextView)findViewById(R.id.txt_boy_channel);
		txtGirlChannel = (TextView)findViewById(R.id.txt_girl_channel);
		txtCommonChannel = (TextView)findViewById(R.id.txt_common_channel);
		
		// All four label listeners follow one pattern: record an analytics event, show only their
		// own panel, then either fetch or mark the label. When a fetch starts, marking the label
		// is left to the task's onPostExecute, so the old label stays marked over the new panel
		// until that fetch succeeds.
		txtBoutiqueChannel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "jingpin");
				boutiqueContentView.setVisibility(View.VISIBLE);
				boyContentView.setVisibility(View.GONE);
				girlContentView.setVisibility(View.GONE);
				commonContentView.setVisibility(View.GONE);
				if(!boutiqueDataLoaded){
					new LoadBoutiqueData().execute("");
				}else{
					txtBoutiqueChannel.setSelected(true);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(false);
				}
			}
			
		});
		
		txtBoyChannel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "nanpin");
				boutiqueContentView.setVisibility(View.GONE);
				boyContentView.setVisibility(View.VISIBLE);
				girlContentView.setVisibility(View.GONE);
				commonContentView.setVisibility(View.GONE);
				if(!boyDataLoaded){
					new LoadNanPinData().execute("");
				}else{
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(true);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(false);
				}
			}
		});
		
		txtGirlChannel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "nvpin");
				boutiqueContentView.setVisibility(View.GONE);
				boyContentView.setVisibility(View.GONE);
				girlContentView.setVisibility(View.VISIBLE);
				commonContentView.setVisibility(View.GONE);
				if(!girlDataLoaded){
					new LoadNvPinData().execute("");
				}else{
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(true);
					txtCommonChannel.setSelected(false);
				}
			}
		});
		
		txtCommonChannel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "chubanwu");
				boutiqueContentView.setVisibility(View.GONE);
				boyContentView.setVisibility(View.GONE);
				girlContentView.setVisibility(View.GONE);
				commonContentView.setVisibility(View.VISIBLE);
				if(!commonDataLoaded){
					new LoadChuBanPinData().execute("");
				}else{
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(true);
				}
			}
		});
	}
	
	/**
	 * Builds the boutique panel by list position: index 0 becomes a block, then the last banner
	 * entry is added inline, index 1 a recommendation row, index 2 a block, and indexes 3, 4 and 5
	 * channel blocks whose buttons jump to the boy, girl and publication panels. For example, with
	 * 3 rankings and banners present, the order is block, banner, recommendation, block, and there
	 * are no channel blocks. A null or empty list leaves the panel empty, with no banner entry
	 * either.
	 */
	private void setBoutiqueChannelData(LinearLayout contentView, List<PaiHang> data){
		contentView.removeAllViews();
		if(data == null || data.isEmpty()) return;
		if(data.size() > 0){
			PaiHang item = data.get(0);
			BoutiqueBlockView itemView = new BoutiqueBlockView(mOwnActivity);
			itemView.setData(item);
			contentView.addView(itemView.getView());
		}
		
		// A boutique load started from a label tap does not fetch banners, so it reuses whatever
		// entries the last init load left here.
		if (mUrlData != null && !mUrlData.isEmpty()) {
			NotificationViewFlipper.NotificationMessageView v = new NotificationViewFlipper.NotificationMessageView(getContext());
			v.setPadding(0, 20, 0, 20);
			v.setData(mUrlData.get(mUrlData.size() - 1));
			contentView.addView(v);
		}
		
		if(data.size() > 1){
			RecommendBookView v = new RecommendBookView(mOwnActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			v.getRootView().setLayoutParams(params);
			v.setData(data.get(1).getBooks());
			contentView.addView(v.getRootView());
		}
		
		if(data.size() > 2){
			PaiHang item = data.get(2);
			BoutiqueBlockView itemView = new BoutiqueBlockView(mOwnActivity);
			itemView.setData(item);
			contentView.addView(itemView.getView());
		}
		if(data.size() > 3){
			BoutiqueChannelBlockView itemView = new BoutiqueChannelBlockView(mOwnActivity);
			// The first argument becomes the button text; the header shows the ranking's own name.
			itemView.setData("进入男生频道", data.get(3), new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					gotoNanPin();
				}
			});
			contentView.addView(itemView.getRootView());
		}
		
		if(data.size() > 4){
			BoutiqueChannelBlockView itemView = new BoutiqueChannelBlockView(mOwnActivity);
			itemView.setData("进入女生频道", data.get(4), new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					gotoNvPin();
				}
			});
			contentView.addView(itemView.getRootView());
		}
		
		if(data.size() > 5){
			BoutiqueChannelBlockView itemView = new BoutiqueChannelBlockView(mOwnActivity);
			itemView.setData("进入出版物频道", data.get(5), new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					gotoChuBanWuPin();
				}
			});
			contentView.addView(itemView.getRootView());
		}
	}
	
	/**
	 * Works like the publications label tap but records no analytics event. When the data is
	 * already loaded, it also scrolls to the top, because the jump starts from the bottom of the
	 * boutique panel, and rechecks covers that the last scroll stop never measured. On a first
	 * visit, neither step happens here; the task refreshes images after it loads but leaves the
	 * scroll offset unchanged.
	 */
	private void gotoChuBanWuPin(){
		boutiqueContentView.setVisibility(View.GONE);
		boyContentView.setVisibility(View.GONE);
		girlContentView.setVisibility(View.GONE);
		commonContentView.setVisibility(View.VISIBLE);
		if(!commonDataLoaded){
			new LoadChuBanPinData().execute("");
		}else{
			txtBoutiqueChannel.setSelected(false);
			txtBoyChannel.setSelected(false);
			txtGirlChannel.setSelected(false);
			txtCommonChannel.setSelected(true);
			
			scrollTo(0, 0);
			doRefreshImageUI();
		}
	}
	
	/**
	 * Same as gotoChuBanWuPin, for the boy panel.
	 */
	private void gotoNanPin(){
		boutiqueContentView.setVisibility(View.GONE);
		boyContentView.setVisibility(View.VISIBLE);
		girlContentView.setVisibility(View.GONE);
		commonContentView.setVisibility(View.GONE);
		if(!boyDataLoaded){
			new LoadNanPinData().execute("");
		}else{
			txtBoutiqueChannel.setSelected(false);
			txtBoyChannel.setSelected(true);
			txtGirlChannel.setSelected(false);
			txtCommonChannel.setSelected(false);
			
			scrollTo(0, 0);
			doRefreshImageUI();
		}
	}
	
	/**
	 * Same as gotoChuBanWuPin, for the girl panel.
	 */
	private void gotoNvPin(){
		boutiqueContentView.setVisibility(View.GONE);
		boyContentView.setVisibility(View.GONE);
		girlContentView.setVisibility(View.VISIBLE);
		commonContentView.setVisibility(View.GONE);
		if(!girlDataLoaded){
			new LoadNvPinData().execute("");
		}else{
			txtBoutiqueChannel.setSelected(false);
			txtBoyChannel.setSelected(false);
			txtGirlChannel.setSelected(true);
			txtCommonChannel.setSelected(false);
			
			scrollTo(0, 0);
			doRefreshImageUI();
		}
	}
	
	/**
	 * Rebuilds a plain channel panel with one block per ranking, in list order. Unlike
	 * setBoutiqueChannelData, it does no null check, so data must be a list; each task always
	 * passes its own non-null list. An empty list leaves the panel empty.
	 */
	private void setData(LinearLayout contentView, List<PaiHang> data){
		contentView.removeAllViews();
		for(PaiHang item:data){
			BoutiqueBlockView itemView = new BoutiqueBlockView(mOwnActivity);
			itemView.setData(item);
			contentView.addView(itemView.getView());
		}
	}
	
	@Override
	public void init() {
		boutiqueDataLoaded = false; 
		boyDataLoaded = false; 
		girlDataLoaded = false; 
		commonDataLoaded = false;
		
		MobclickAgent.onEvent(getContext(), "shouye");
		
		new LoadBoutiqueData(true).execute("");
	}
	
	/**
	 * Holds one ranking plus a button wired to another channel: the first book is shown as a full
	 * item, and the remaining books as text rows.
	 */
	protected class BoutiqueChannelBlockView{
		private View rootView;
		private Context mCtx;
		private LinearLayout contentView;
		private TextView txtTitle;
		private Button btnGoTo;
		
		public BoutiqueChannelBlockView(Context ctx){
			mCtx = ctx;
			rootView = LayoutInflater.from(ctx).inflate(R.layout.common_channel_block_view, null);
			contentView = (LinearLayout)rootView.findViewById(R.id.content_view);
			txtTitle = (TextView)rootView.findViewById(R.id.txt_title);
			btnGoTo = (Button)rootView.findViewById(R.id.btn_goto);
		}
		
		public void setData(String title, PaiHang data, View.OnClickListener l){
			// getBooks() is used here without a null check, so it must return a list.
			txtTitle.setText(data.getPhName());
			
			BoutiqueBookItemView itemView = new BoutiqueBookItemView(mCtx);
			// The first book becomes a full item with the new flag, and the remaining books, from
			// index 1 on, become plain text rows. With no books only the title and button show.
			if (!data.getBooks().isEmpty()) {
				itemView.setData(data.getBooks().get(0), true);
				contentView.addView(itemView.getView());
			}
			
			LayoutInflater inflater = LayoutInflater.from(mCtx);
			// One listener serves every text row; it reads the book from the tag that each row
			// gets when it is built below.
			View.OnClickListener itemListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bookbase book = (Bookbase) v.getTag();
					new BookIntroductionActivity.GetRemoteBookIntroductionInfo(mCtx, false).execute(book.getBookId());
				}
			};
			
			for(int i = 1;i < data.getBooks().size();i++){
				Bookbase bookData = data.getBooks().get(i);
				View v = inflater.inflate(R.layout.boutique_book_list_item, null);
				v.setTag(bookData);
				
				TextView txtBookName = (TextView)v.findViewById(R.id.txt_bookname);
				TextView txtAuthor = (TextView)v.findViewById(R.id.txt_author);
				TextView txtBrief = (TextView)v.findViewById(R.id.txt_brief);
				
				txtBookName.setText(bookData.getBookName());
				txtAuthor.setText(bookData.getAuthorPenName());
				txtBrief.setText(bookData.getBookDesp());
				
				v.setOnClickListener(itemListener);
				contentView.addView(v);
			}
			
			btnGoTo.setOnClickListener(l);
			btnGoTo.setText(title);
		}
		
		public View getRootView(){
			return rootView;
		}
	}
	
	/**
	 * Holds one titled ranking in which every book is a full item with a cover.
	 */
	protected class BoutiqueBlockView{
		private View vRoot;
		private Context mCtx;
		private TextView txtTitle;
		private LinearLayout contentView;
		
		public BoutiqueBlockView(Context context){
			mCtx = context;
			initView();
		}
		public Context getContext(){
			return mCtx;
		}
		public View getView(){
			return vRoot;
		}
		private void initView(){
			vRoot = LayoutInflater.from(getContext()).inflate(R.layout.boutique_block_view, null);
			txtTitle = (TextView)vRoot.findViewById(R.id.txt_title);
			contentView = (LinearLayout)vRoot.findViewById(R.id.content_view);
		}
		
		/**
		 * The panel is cleared before the null and empty check, so a ranking with no books shows
		 * only its title.
		 */
		public void setData(PaiHang data){
			txtTitle.setText(data.getPhName());
			contentView.removeAllViews();
			List<Bookbase> bookData = data.getBooks();
			if(bookData == null || bookData.isEmpty()) return;
			for(int i = 0;i < bookData.size();i ++){
				BoutiqueBookItemView view = new BoutiqueBookItemView(getContext());
				contentView.addView(view.rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				// Only index 0 gets the new flag; with 3 books, items 1 and 2 hide it.
				view.setData(bookData.get(i), (i == 0));
			}
		}
	}
	
	@Override
	public void doRefresh() {
		init();
	}
	
	@Override
	protected ViewGroup getContainerView(){
		return this.mContainerView;
	}
	
	/**
	 * Loads the boutique rankings and, when mLoadBanner is true, the banner list. Only init passes
	 * true; the no-argument constructor, used by label taps, passes false.
	 */
	private class LoadBoutiqueData extends AsyncTask<String, String, Boolean> {
		List<PaiHang> mData;
		private ProgressDialog mProgressDialog = null;
		private String errMsg = "操作失败，稍候重试！";
		
		boolean mLoadBanner;
		
		public LoadBoutiqueData() {
			this(false);
		}
		
		public LoadBoutiqueData(boolean loadBanner){
			mData = new ArrayList<PaiHang>();
			mLoadBanner = loadBanner;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			
			// A banner failure does not fail the task; it only stores its message. On success
			// nothing is toasted. If the ranking fetch then fails with an ErrorMsgException, its
			// own message replaces the banner's. If it fails with any other exception, the toast
			// shows the banner's message.
			if(mLoadBanner) {
				try {
						// Because the list is cleared first, a failed getBanner leaves it empty,
						// so the banner flipper hides and no inline entry is added.
						mUrlData.clear();
						mUrlData.addAll(new ContentService(mOwnActivity).getBanner());
					} catch (ErrorMsgException err) {
						if(err instanceof ErrorMsgException){
							errMsg = err.getLocalizedMessage();
						}
						err.printStackTrace();
					}
			}
			
			try {
				mData.addAll(new ContentService(mOwnActivity).getJingPinPaiHangList());
			} catch (Exception e) {
				if(e instanceof ErrorMsgException){
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mOwnActivity);
			// After init every flag is false, so a refresh through init always shows the request
			// text.
			if(!boutiqueDataLoaded){
				mProgressDialog.setMessage("正在请求数据...");
			}else{
				mProgressDialog.setMessage("正在刷新数据...");
			}
			mProgressDialog.setIndeterminate(true);
			// The dialog has no cancel listener, so backing out of it only closes the dialog while
			// the fetch continues and still applies its result.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				super.onPostExecute(result);
				try{
					// Any exception from dismiss is swallowed, so the result is still applied.
					mProgressDialog.dismiss();
				}catch(Exception e){}
				if (result) {
					boutiqueDataLoaded = true;
					setBoutiqueChannelData(boutiqueContentView, mData);
					// A refresh from another channel's panel comes back to the boutique panel
					// that the tab now marks.
					boutiqueContentView.setVisibility(View.VISIBLE);
					boyContentView.setVisibility(View.GONE);
					girlContentView.setVisibility(View.GONE);
					commonContentView.setVisibility(View.GONE);
					txtBoutiqueChannel.setSelected(true);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(false);
					
					// the last banner entry is shown inline in the channel content, the rest go to the flipper
					if(mLoadBanner && mUrlData.size() > 1) {
						mBannerView.setData(mUrlData.subList(0, mUrlData.size() - 1), "tupian");
						mBannerView.setVisibility(VISIBLE);
						mBannerView.startAutoPlay();
					} else {
						// With one banner entry, that entry appears only inline and the flipper
						// hides; with none, no banner content appears.
						mBannerView.setVisibility(GONE);
					}
					
					mOwnActivity.hideNoNetworkView();
					
					doRefreshImageUI();
				}else{
					Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
					// After init has cleared the flag, a failed refresh covers the page even
					// though the old boutique rows remain.
					if(!boutiqueDataLoaded){
						mOwnActivity.showNoneNetworkView();
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as LoadBoutiqueData without banners and without touching panel visibility. The
	 * panel shown is whichever one the last tap made visible, so if the user switches channels
	 * mid-fetch, this task marks the boy label while another panel shows.
	 */
	private class LoadNanPinData extends AsyncTask<String, String, Boolean> {
		List<PaiHang> mData;
		private ProgressDialog mProgressDialog = null;
		private String errMsg = "操作失败，稍候重试！";
		
		public LoadNanPinData() {
			mData = new ArrayList<PaiHang>();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				mData.addAll(new ContentService(mOwnActivity).getNanPinList());
			} catch (Exception e) {
				if(e instanceof ErrorMsgException){
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mOwnActivity);
			if(!boyDataLoaded){
				mProgressDialog.setMessage("正在请求数据...");
			}else{
				mProgressDialog.setMessage("正在刷新数据...");
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				super.onPostExecute(result);
				try{
					mProgressDialog.dismiss();
				}catch(Exception e){}
				if (result) {
					boyDataLoaded = true;
					// Rebuilds from scratch, so a repeated load replaces the rows rather than
					// appending to them.
					setData(boyContentView, mData);
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(true);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(false);
					mOwnActivity.hideNoNetworkView();
					
					doRefreshImageUI();
				}else{
					Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
					if(!boyDataLoaded){
						mOwnActivity.showNoneNetworkView();
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as LoadNanPinData, for the girl channel.
	 */
	private class LoadNvPinData extends AsyncTask<String, String, Boolean> {
		List<PaiHang> mData;
		private ProgressDialog mProgressDialog = null;
		private String errMsg = "操作失败，稍候重试！";
		
		public LoadNvPinData() {
			mData = new ArrayList<PaiHang>();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				mData.addAll(new ContentService(mOwnActivity).getNvPinList());
			} catch (Exception e) {
				if(e instanceof ErrorMsgException){
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mOwnActivity);
			if(!girlDataLoaded){
				mProgressDialog.setMessage("正在请求数据...");
			}else{
				mProgressDialog.setMessage("正在刷新数据...");
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			// show() was missing here, unlike the other three channels
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				super.onPostExecute(result);
				try{
					mProgressDialog.dismiss();
				}catch(Exception e){}
				if (result) {
					girlDataLoaded = true;
					// Labels are set before the rows are built; both happen on the UI thread, so
					// the order does not change the outcome.
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(true);
					txtCommonChannel.setSelected(false);
					setData(girlContentView, mData);
					mOwnActivity.hideNoNetworkView();
					
					doRefreshImageUI();
				}else{
					Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
					if(!girlDataLoaded){
						mOwnActivity.showNoneNetworkView();
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as LoadNanPinData, for the publications channel.
	 */
	private class LoadChuBanPinData extends AsyncTask<String, String, Boolean> {
		List<PaiHang> mData;
		private ProgressDialog mProgressDialog = null;
		private String errMsg = "操作失败，稍候重试！";
		
		public LoadChuBanPinData() {
			mData = new ArrayList<PaiHang>();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				mData.addAll(new ContentService(mOwnActivity).getChuBanList());
			} catch (Exception e) {
				if(e instanceof ErrorMsgException){
					errMsg = e.getLocalizedMessage();
				}
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mOwnActivity);
			if(!commonDataLoaded){
				mProgressDialog.setMessage("正在请求数据...");
			}else{
				mProgressDialog.setMessage("正在刷新数据...");
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				super.onPostExecute(result);
				try{
					mProgressDialog.dismiss();
				}catch(Exception e){}
				if(result){
					commonDataLoaded = true;
					setData(commonContentView, mData);
					txtBoutiqueChannel.setSelected(false);
					txtBoyChannel.setSelected(false);
					txtGirlChannel.setSelected(false);
					txtCommonChannel.setSelected(true);
					mOwnActivity.hideNoNetworkView();
					
					doRefreshImageUI();
				}else{
					// Same order as the other channels: always toast, cover the page only when
					// nothing was loaded (the two actions were swapped).
					Toast.makeText(mOwnActivity, errMsg, Toast.LENGTH_SHORT).show();
					if(!commonDataLoaded){
						mOwnActivity.showNoneNetworkView();
					}
				}
			}
		}
	}
	
	/**
	 * Holds one book with its cover, title, author line, description and new flag. A tap on the
	 * content opens the introduction for the book last passed to setData, so setData must run
	 * before the row can be tapped.
	 */
	private class BoutiqueBookItemView{
		private Context mCtx;
		private View rootView;
		private TextView txtBookName;
		private TextView txtBookBrief;
		private TextView txtBookType;
		private RecyclingImageView ivCover;
		private View vLatestFlag;
		
		private Bookbase bookData;
		
		public BoutiqueBookItemView(Context context){
			mCtx = context;
			initView();
		}
		
		public View getView(){
			return rootView;
		}
		
		private void initView(){
			rootView = LayoutInflater.from(mCtx).inflate(R.layout.recyliing_boutique_book_item_view, null);
			View contentView = rootView.findViewById(R.id.content_view);
			contentView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new BookIntroductionActivity.GetRemoteBookIntroductionInfo(mCtx).execute(bookData.getBookId());
				}
			});
			txtBookName = (TextView)rootView.findViewById(R.id.ranking_bookName);
			txtBookBrief = (TextView)rootView.findViewById(R.id.ranking_brief);
			txtBookType = (TextView)rootView.findViewById(R.id.ranking_bookType);
			ivCover = (RecyclingImageView)rootView.findViewById(R.id.ranking_content_img);
			// Registering the cover at creation lets every later scroll-stop pass find it, whether
			// or not it was ever shown.
			mRecylingImageView.add(new SoftReference<RecyclingImageView>(ivCover));
			ivCover.setDefaultDrawable(AsyncRecylingImageLoader.getDefaultCoverDrawable());
			vLatestFlag = rootView.findViewById(R.id.iv_new_flag);
		}
		
		public void setData(Bookbase book, boolean isFirst){
			vLatestFlag.setVisibility(isFirst ? View.VISIBLE : View.GONE);
			bookData = book;
			txtBookName.setText(book.getBookName());
			txtBookType.setText("作者：" + book.getAuthorPenName());
			txtBookBrief.setText(book.getBookDesp());
			// UrlManager builds the URL from the cover path and book id, and the URL is only
			// stored here; the image is fetched in doHandleScrollStop once the cover is near the
			// window.
			String coverUrl = UrlManager.getBookCoverImg(book.getCoverImageUrl(), book.getBookId());
			ivCover.setDataObject(coverUrl);
		}
	}
	
	/**
	 * Filled on first use and reused after that, so the frame height is read only once.
	 */
	private Rect mFrameRect = null;
	
	// a location counts as visible within a band from 0.75 screen heights above to 1.75 below the window top
	private boolean isVisibility(int[] location){
		if(mFrameRect == null){
			mFrameRect = new Rect();
			getWindowVisibleDisplayFrame(mFrameRect);
		}
		boolean result = true;
		// location[1] is the top y in window coordinates; with a frame height of 800, values from
		// -600 to 1400 count as visible.
		result = result && (location[1] >= (int)(-mFrameRect.height() * 0.75F));
		result = result && (location[1] <= (int)(mFrameRect.height() * 1.75F));
		return result;
	}
	
	/**
	 * Runs the same pass as a scroll stop, so freshly built covers load without waiting for the
	 * user to scroll.
	 */
	private void doRefreshImageUI(){
		doHandleScrollStop();
	}
	
	@Override
	protected void doHandleScrollStop() {
		Log.d("ChildView", "doHandleScrollStop ");
		int[] mLocation = new int[2];
		
	    // For each live cover, a near one is loaded if it does not yet hold a real bitmap, and a
	    // far one is reset to the shared default drawable, which also drops the view's hold on its
	    // bitmap.
	    for(SoftReference<RecyclingImageView> r : mRecylingImageView) {
	    	RecyclingImageView img = r.get();
	    	if(img != null) {
	    		img.getLocationInWindow(mLocation);
	    		if (isVisibility(mLocation)) {
	    	    	// A cover already holding a RecyclingBitmapDrawable is not fetched again;
	    	    	// anything else, such as the default, starts a load from the stored URL.
	    	    	if (!(img.getDrawable() instanceof RecyclingBitmapDrawable)) {
	    			AsyncRecylingImageLoader.loadBookCoverImage(img.getDataObject(), img);
	    	    	}
	    	    } else {
	    	    	// A cover already showing the default is skipped, which saves a needless
	    	    	// drawable change.
	    	    	if(!(img.getDrawable() instanceof AsyncRecylingImageLoader.DefaultBitmapDrawable)) {
	    	    		img.setImageDrawable(AsyncRecylingImageLoader.getDefaultCoverDrawable());
	    	    	}
	    	    }
	    	}
	    }
		Log.d("ChildView", "doHandleScrollStop end.....");
		// postInvalidate queues a redraw and may be called from any thread.
		postInvalidate();
	}
}
