package com.ixneren.reader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.BookIntroductionActivity;
import com.ixneren.readerapi.entity.Url;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationViewFlipper extends FrameLayout {

	/**
	 * A banner page bound to one Url: urlValue is the image to load and urlName is the click
	 * target.
	 */
	public static class NotificationMessageView extends ImageView{
		Url data;
		public NotificationMessageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}
		
		public NotificationMessageView(Context context) {
			super(context);
			initView();
			this.setScaleType(ScaleType.FIT_XY);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 6;
			lp.topMargin = 6;
		}
		
		private void initView(){
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data != null){
						// The event id is the string form of the tag, so a view with no tag
						// (setData called with a null tagPrex) reports "null".
						MobclickAgent.onEvent(getContext(), ""+getTag());
						if(data.urlName.toLowerCase().startsWith("http://") || data.urlName.toLowerCase().startsWith("https://")){
							Intent intent=new Intent();  
							intent.setAction(Intent.ACTION_VIEW);  
							Uri content_url=Uri.parse(data.urlName);   
							intent.setData(content_url);   
							getContext().startActivity(intent);  
						} else if(!data.urlName.toLowerCase().startsWith("huodong://")) {
							// anything that is neither a web link nor an event link is a book id
							new BookIntroductionActivity.GetRemoteBookIntroductionInfo(getContext()).execute(data.urlName);
						}
					}
				}
			});
		}
		
		public void setData(Url url){
			// The Url is stored before the image loads, so a click made while the image is still
			// loading already has its target.
			data = url;
			AsyncRecylingImageLoader.loadBanner(url.urlValue, this);
		}
	}
	
	/**
	 * Runs parallel to mData: the view at index i shows the Url at index i.
	 */
	private List<NotificationMessageView> views = new ArrayList<NotificationViewFlipper.NotificationMessageView>();
	private ViewPager viewFlipper;
	private CustomIndicator indicator;
	private boolean isStarted = false;
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The indicator receives the selected index reduced modulo the data size.
			indicator.setCurrentPosition(position % mData.size());
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	public NotificationViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public NotificationViewFlipper(Context context) {
		super(context);
		initView();
	}
	
	List<Url> mData = new ArrayList<Url>();
	
	private PagerAdapter adapter;
	Handler mainHandler = null;
	
	/**
	 * The page the auto-play handler moves away from next. setData, startAutoPlay and stopAutoPlay
	 * all reset it to 0.
	 */
	int curSeletedItemId = 0;
	
	public void initView(){
		adapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return mData.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				// The page object is the view itself; views may already hold a newer page list.
				((ViewPager)container).removeView((View) object);
			}
			
			@Override
			public void finishUpdate(View container) {
				
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(views.get(position));
				NotificationMessageView v = views.get(position);
				v.setData(mData.get(position));
				return v;
			}
			
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				
			}
			
			@Override
			public Parcelable saveState() {
				return null;
			}
			
			@Override
			public void startUpdate(View container) {
				
			}
		};
		
		// With attachToRoot set to true, inflate returns this view, so the pager and the indicator
		// are both looked up inside the inflated layout.
		viewFlipper = (ViewPager) LayoutInflater.from(getContext()).inflate(R.layout.notification_messages_layout, this, true).findViewById(R.id.pager);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		viewFlipper.setAdapter(adapter);
		viewFlipper.setOnPageChangeListener(listener);
	}

	public void setData(List<Url> data, String tagPrex) {
		mData.clear();
		mData.addAll(data);
		// The indicator is resized to the new count before the pages are rebuilt.
		indicator.setCount(data.size());
		indicator.initViews();
		indicator.postInvalidate();
		views.clear();
		// The two branches differ only in the tag: with a prefix each view gets the prefix plus
		// its index, for example prefix "b" gives "b0", "b1" and so on.
		if (tagPrex == null) {
			for (int i = 0; i < mData.size(); i++) {
				NotificationMessageView v = new NotificationMessageView(getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
				views.add(v);
			}
		} else {
			for (int i = 0; i < mData.size(); i++) {
				NotificationMessageView v = new NotificationMessageView(
						getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
				views.add(v);
				v.setTag(tagPrex + i);
			}
		}

		// Setting the adapter again makes the pager drop its current pages and instantiate new
		// ones from the rebuilt views list.
		viewFlipper.setAdapter(adapter);

		curSeletedItemId = 0;
		viewFlipper.setCurrentItem(curSeletedItemId);
		// The old chain is dropped and a new one is posted only while playing (startAutoPlay posts
		// it otherwise); each reload used to add a chain, so the banners turned ever faster.
		if(mainHandler != null)
			mainHandler.removeMessages(1);
		mainHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Each message moves one page forward and posts the next one. With 3 banners the
				// order runs 0, 1, 2, 0. Once isStarted is false, the chain stops at the next
				// message.
				if(msg.what == 1 && isStarted){
					curSeletedItemId ++;
					if(curSeletedItemId >= mData.size()){
						curSeletedItemId = 0;
					}
					viewFlipper.setCurrentItem(curSeletedItemId);
					mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 1), 5000);
				}
			};
		};
		if(isStarted)
			mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 1), 5000);
	}
	
	public void startAutoPlay(){
		// This guard keeps a second chain from starting while one is running. Before the first
		// setData there is no handler, so only the flag is set, and setData posts the first
		// message later.
		if(!this.isStarted){
			curSeletedItemId = 0;
			viewFlipper.setCurrentItem(curSeletedItemId);
			this.isStarted = true;
			if(mainHandler != null)
				mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 1), 5000);
		}
	}
	
	public void stopAutoPlay(){
		this.isStarted = false;
		if(mainHandler != null)
			mainHandler.removeMessages(1);
		curSeletedItemId = 0;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Play stops when the window is hidden and restarts from the first page when it becomes
		// visible again.
		if(visibility != View.VISIBLE){
			stopAutoPlay();
		}else{
			startAutoPlay();
		}
	}
}
