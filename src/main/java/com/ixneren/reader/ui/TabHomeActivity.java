/*
 * Book store home screen that shows five content pages in a ViewPager, with a row of tab
 * indicators above it. Each page object is both a View placed into the pager and a
 * TabHomeContentView. Its init runs when the pager instantiates it, and its doRefresh runs for the
 * current page when message 101 reaches the handler registered with GlobalApp or when the
 * no-network view asks for a refresh. onPageSelected tracks currIndex and swaps the indicator
 * backgrounds. DownloadUpdateTask downloads an update package into the cache directory and then
 * opens the package installer on it.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.view.NoNetwokView;
import com.ixneren.reader.ui.view.TabHomeBoutiqueView;
import com.ixneren.reader.ui.view.TabHomeCategoryContentView;
import com.ixneren.reader.ui.view.TabHomeLimitedView;
import com.ixneren.reader.ui.view.TabHomeRankContentView;
import com.ixneren.reader.ui.view.TabHomeThemeView;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.AndroidUtils;
import com.cyroren.ledushu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城主界面
 *
 */
public class TabHomeActivity extends AnalyticsSupportedActivity implements ViewPager.OnPageChangeListener,IExitApp {
	/**
	 * Position in this list is the pager position and the indicator index: 0 boutique, 1 rank, 2
	 * category, 3 theme, 4 limited.
	 */
	private List<TabHomeContentView> listViews = new ArrayList<TabHomeContentView>();
	private ViewPager mPager;// 页卡内容
	private TextView[] indicatorViews = new TextView[5];

	private int currIndex = 0;// 当前页卡编号
	private NoNetwokView noneWorkView=null;
	/**
	 * Created along with the activity on the main thread, so a message 101 posted here runs the
	 * current page's doRefresh on the UI thread; any error thrown by that refresh is swallowed.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) 
		{
			// 101：刷新当前页卡
			if(msg.what==101)
			{
				try{
					(listViews.get(currIndex)).doRefresh();
				}catch(Exception err){}
			}
				
		} 
		
	};
	
	public void hideNoNetworkView(){
		noneWorkView.setVisibility(View.GONE);
	}
	
	public void showNoneNetworkView(){
		noneWorkView.setVisibility(View.VISIBLE);
	}
	
	public void onResume() {
		super.onResume();
		Log.d("TTT", "TabHomeActivity onResume");
		MobclickAgent.onEvent(this, "shucheng");
	}

	public void onPause() {
		super.onPause();
		Log.d("TTT", "TabHomeActivity onPause");
		
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TTT", "TabHomeActivity onCreate");
		setContentView(R.layout.tab_home_act);
		// Handing the handler to GlobalApp lets a message 101 posted through it refresh whichever
		// page is current at that moment.
		GlobalApp.getInstance().setHomeRefreshHandler(mHandler);
		noneWorkView=(NoNetwokView)findViewById(R.id.no_net_view);
		noneWorkView.setListener(new NoNetwokView.doRefreshListener(){

			@Override
			public void doRefresh() {
				(listViews.get(currIndex)).doRefresh();
			}
			
		});

		initPagerView();
	}

	/**
	 * 初始化PagerView
	 */
	private void initPagerView() {
		listViews.add(new TabHomeBoutiqueView(TabHomeActivity.this));
		listViews.add(new TabHomeRankContentView(TabHomeActivity.this));
		listViews.add(new TabHomeCategoryContentView(TabHomeActivity.this));
		// 专题
		listViews.add(new TabHomeThemeView(TabHomeActivity.this));
		listViews.add(new TabHomeLimitedView(TabHomeActivity.this));
		
		indicatorViews[0] = ((TextView) findViewById(R.id.tabIndicatorView1));
		indicatorViews[1] = ((TextView) findViewById(R.id.tabIndicatorView2));
		indicatorViews[2] = ((TextView) findViewById(R.id.tabIndicatorView3));
		indicatorViews[3] = ((TextView) findViewById(R.id.tabIndicatorView4));
		indicatorViews[4] = ((TextView) findViewById(R.id.tabIndicatorView5));

		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem((Integer) v.getTag());
			}
		};

		// Each indicator's tag is its index, so the shared click listener moves the pager to the
		// matching page, and the pager then reports the change to onPageSelected.
		for (int i = 0; i < indicatorViews.length; i++) {
			indicatorViews[i].setOnClickListener(tabClickListener);
			indicatorViews[i].setTag(i);
		}

		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setAdapter(new XLPagerAdapter());
		mPager.setOnPageChangeListener(this);

		// Called directly so that indicator 0 has the selected background at start. Because
		// currIndex is already 0, the reset and the highlight both apply to the same indicator.
		onPageSelected(0);
		if (AndroidUtils.isOnline(getApplicationContext())) {
			noneWorkView.setVisibility(View.GONE);
		} else {
			noneWorkView.setVisibility(View.VISIBLE);
		}
	}
	
	   private class XLPagerAdapter extends PagerAdapter {
	    	@Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager) container).removeView((View) listViews.get(position));
	        }
	    	
	    	@Override
			public void finishUpdate(View container) {}

			@Override
			public int getCount() {
				return listViews.size();
			}

			/**
			 * The pages are the list's own view objects, so the key returned here is the view
			 * itself, and isViewFromObject compares by identity. init runs again whenever the
			 * pager recreates a page it destroyed earlier.
			 */
			@Override
	        public Object instantiateItem(View container, int position) {
	            ((ViewPager) container).addView((View) listViews.get(position));
	            listViews.get(position).init();
	            return listViews.get(position);
	        }

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
				
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}
	    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The previous tab gets its normal background back before currIndex moves, so only one
		// indicator looks selected. For example, moving from page 0 to page 2 resets indicator 0
		// and highlights indicator 2.
		indicatorViews[currIndex].setBackgroundResource(R.drawable.library_top_bg);
		currIndex = position;
		indicatorViews[currIndex].setBackgroundResource(R.drawable.boutique_nagv_top_bg);
	}

	/**
	 * 更新版本，下载服务器升级包
	 */
	private class DownloadUpdateTask extends AsyncTask<String, String, Boolean> {

		private ProgressDialog pd=null;
		private Context mContext;

		public DownloadUpdateTask(Context ctx) {
			mContext=ctx;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{pd.dismiss();}catch(Exception e){}
			if (!isCancelled()) {
				if (result) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// This must be the same path that doInBackground writes to,
					// CACHE_PATH/CNID.apk. The new-task flag lets the installer be started from
					// the given context.
					File file = new File(GlobalConstants.CACHE_PATH + "/" + UrlManager.CNID + ".apk");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					mContext.startActivity(intent); // 安装程序
				} else {
					Toast toast = Toast.makeText(mContext, "下载新版本失败,请检查网络及手机扩展卡是否正常。", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pd.setMessage("正在下载,进度" + values[0] + "%");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bRet = false;
			// "0" is published before connecting so the dialog shows a percentage right away.
			// "100" is published after the loop whether or not the download succeeded.
			publishProgress("0");
			String apkUrl = UrlManager.getUpdateUrl();
			InputStream input = null;
			FileOutputStream outputStream = null;
			try {
				URL myURL = new URL(apkUrl);
				URLConnection conn = myURL.openConnection();
				// Both connecting and reading give up after 5 seconds, which lands in the
				// IOException branch with a false result.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				input = conn.getInputStream();
				long totalSize = conn.getContentLength();
				File cacheDir = new File(GlobalConstants.CACHE_PATH + "/");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				File destFile = new File(GlobalConstants.CACHE_PATH + "/" + UrlManager.CNID + ".apk");
				// Any earlier package at the same path is deleted so the new download starts from
				// an empty file.
				if (destFile.exists()) {
					destFile.delete();
				}
				destFile.createNewFile();
				outputStream = new FileOutputStream(destFile);

				byte[] buffer = new byte[100 * 1024];

				long downloadSize = 0;
				int k = 0;
				while ((k = input.read(buffer)) >= 0) {
					downloadSize += k;

					outputStream.write(buffer, 0, k);

					// Multiplied as long before dividing: 25600 of 102400 bytes gives 25. With no
					// length given (-1) no percent is shown.
					int progress = (int) (downloadSize * 100L / totalSize);
					if (totalSize > 0)
						publishProgress(progress + "");
				}
				outputStream.flush();
				outputStream.close();
				input.close();
				// bRet becomes true only after the whole stream has been written and both streams
				// are closed; an exception of any kind leaves it false.
				bRet = true;
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			}catch (Exception e) {
			}
			publishProgress("100");

			return bRet;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(TabHomeActivity.this);
			pd.setMessage("正在准备下载...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
	}

	/**
	 * Contract for the five pages: init runs each time the pager creates the page, and doRefresh
	 * runs when the current page must reload.
	 */
	public interface TabHomeContentView {
		
		/**
		 * 初始化
		 */
		void init();
		
		/**
		 * 刷新界面
		 */
		void doRefresh();
	}

	@Override
	public boolean isSupportExit() {
		// Returns false; setExit below ignores its argument.
		return false;
	}

	@Override
	public void setExit(boolean isSupport) {
		
	}
	
}
