/*
 * Application subclass whose onCreate runs once per process. It initializes push, image loading,
 * chapter downloads, accounts, server URLs, directory caching and statistics in a fixed order, and
 * publishes itself through a static instance for code that has no Context. It also holds
 * in-memory, process-wide state: a home refresh handler, the directory cache manager and an
 * install-tip flag. Battery levels are forwarded to the reader window that init creates.
 */
package com.ixneren.reader.ui.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.ixneren.reader.opt.AsyncRecylingImageLoader;
import com.ixneren.reader.ui.DirectoryCacheManager;
import com.ixneren.reader.util.StaticsUtil;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.content.ChapterDownloadManager;
import com.ixneren.readerapi.network.UrlManager;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class GlobalApp extends ZLAndroidApplication
{
	/**
	 * Null until onCreate runs, so getInstance returns null if called earlier.
	 */
	private static GlobalApp instance = null;
	private ZLAndroidApplicationWindow myMainWindow;
	private ChapterDownloadManager chapterDownloadManager;
	/**
	 * Null until setHomeRefreshHandler is called, so callers of the getter must handle null.
	 */
	private Handler mTabHomeRefreshHandler = null;

	public void setHomeRefreshHandler(Handler mTabHomeRefreshHandler){
		this.mTabHomeRefreshHandler = mTabHomeRefreshHandler;
	}
	
	public Handler getHomeRefreshHandler(){
		return this.mTabHomeRefreshHandler;
	}
	
	private DirectoryCacheManager directoryCacheManager = null;
	
	/**
	 * 是否显示安装阅读器提示
	 */
	private boolean isShowInstallReaderAppTip = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// Must come before the DirectoryCacheManager is built below, because that code reads
		// getInstance().
		setInstance(this);
		
		AsyncRecylingImageLoader.Init(this.getApplicationContext());
		
		setChapterDownloadManager(new ChapterDownloadManager(this));
		
		ExpiredDateUtil.init(this.getApplicationContext());
		
		AccountUtils.init();

		// Reads APP_CNID from the manifest's application meta-data. If it is absent, cnId stays
		// null and UrlManager.init is skipped.
		String cnId = null;
		PackageManager packageManager = this.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				cnId = applicationInfo.metaData.get("APP_CNID") != null ? applicationInfo.metaData.get("APP_CNID").toString() : null;
			}
		} catch (PackageManager.NameNotFoundException exception) {
			// The lookup is for this app's own package. If it still fails, the checked exception
			// is rethrown unchecked, which aborts startup.
			throw new RuntimeException("Could not read the name in the manifest file.", exception);
		}
		
		if(cnId != null) {
			UrlManager.init(cnId, this.getPackageName());
		}
		
		setDirectoryCacheManager(new DirectoryCacheManager(GlobalApp.getInstance()));
		
		//初始化统计工具
		StaticsUtil.init();
	}
	
	public static void setInstance(GlobalApp instance)
	{
		GlobalApp.instance = instance;
	}

	public static GlobalApp getInstance()
	{
		return instance;
	}
	
	public ChapterDownloadManager getChapterDownloadManager()
	{
		return chapterDownloadManager;
	}
	
	public void setChapterDownloadManager(ChapterDownloadManager chapterDownloadManager)
	{
		this.chapterDownloadManager = chapterDownloadManager;
	}
	
	public DirectoryCacheManager getDirectoryCacheManager() {
		return directoryCacheManager;
	}

	public void setDirectoryCacheManager(DirectoryCacheManager directoryCacheManager) {
		this.directoryCacheManager = directoryCacheManager;
	}
	
	@Override
	public void init(final ZLApplication zlApplication)
	{
		// Creates the window that setBatteryLevel forwards to. Battery updates that arrive before
		// this runs are dropped.
		myMainWindow = new ZLAndroidApplicationWindow(zlApplication);
	}
	@Override
	public void setBatteryLevel(int percent){
		if (myMainWindow != null) {
			myMainWindow.setBatteryLevel(percent);
		}
	}
	
	/**
	 * The flag lives only in memory and starts as false each time the process starts.
	 */
	public boolean isShowInstallReaderAppTip() {
		return isShowInstallReaderAppTip;
	}

	public void setShowInstallReaderAppTip(boolean isShowInstallReaderAppTip) {
		this.isShowInstallReaderAppTip = isShowInstallReaderAppTip;
	}
}
