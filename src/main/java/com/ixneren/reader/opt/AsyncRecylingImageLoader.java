/*
 * Builds one process-wide loader that holds two ImageFetcher instances, one for book covers and
 * one for ad banners, kept in a map keyed by ImageType. The static entry points pass a data object
 * and an ImageView to the fetcher for the matching type. Init must run before any other static
 * call, because those calls dereference instance and throw NullPointerException while it is null.
 * start, stop and destroy have empty bodies.
 */
package com.ixneren.reader.opt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyroren.ledushu.R;

import java.util.HashMap;
import java.util.Map;

public class AsyncRecylingImageLoader {
	enum ImageType {
		BOOK_COVER, AD_BANNER;
	}
	/**
	 * Set by the first Init call only; later calls keep the first Context and the fetchers built
	 * from it.
	 */
	private static AsyncRecylingImageLoader instance;
	private Context mContext;
	private Map<ImageType, ImageFetcher> mImageWorker = new HashMap<ImageType, ImageFetcher>();

	private AsyncRecylingImageLoader(Context ctx) {
		mContext = ctx;
		init();
	}
	public static void Init(Context ctx) {
		if (instance == null) {
			instance = new AsyncRecylingImageLoader(ctx);
		}
	}
	public static void loadBookCoverImage(Object data, ImageView iv) {
		instance.loadImage(data, ImageType.BOOK_COVER, iv);
	}
	public static void loadBanner(Object data, ImageView iv) {
		instance.loadImage(data, ImageType.AD_BANNER, iv);
	}
	public static void start() {
	}
	public static void stop() {
	}
	public static void destroy() {
	}
	public static DefaultBitmapDrawable getDefaultCoverDrawable() {
		return instance.getCoverDrawable();
	}
	/**
	 * Returns the default drawable of the cover fetcher, so it depends on init having stored an
	 * entry under BOOK_COVER.
	 */
	private DefaultBitmapDrawable getCoverDrawable() {
		return mImageWorker.get(ImageType.BOOK_COVER)
				.getDefaultDrawable();
	}
	private void init() { // 广告Banner
		// The banner fetcher is sized from the same cover dimension resources as the cover
		// fetcher.
		ImageFetcher worker = new ImageFetcher(mContext,
				mContext.getResources().getDimensionPixelSize(
						R.dimen.book_cover_max_size_width),
				mContext.getResources().getDimensionPixelSize(
						R.dimen.book_cover_max_size_height));
		mImageWorker.put(ImageType.AD_BANNER, worker);

		ImageCache.ImageCacheParams banner_bookCoverCacheParams = new ImageCache.ImageCacheParams(
				mContext, "thumbs_banner");
		// Banners use a memory fraction of 0.1 and covers use 0.25. Each fetcher gets its own
		// cache name, "thumbs_banner" or "thumbs".
		banner_bookCoverCacheParams.setMemCacheSizePercent(0.1f);// 图片缓存的内存百分比;

		worker.setLoadingImage(R.drawable.default_flip);
		worker.addImageCache(banner_bookCoverCacheParams);
		// Cover图;

		ImageFetcher book_cover = new ImageFetcher(mContext,
				mContext.getResources().getDimensionPixelSize(
						R.dimen.book_cover_max_size_width),
				mContext.getResources().getDimensionPixelSize(
						R.dimen.book_cover_max_size_height));
		mImageWorker.put(ImageType.BOOK_COVER, book_cover);

		book_cover.setImageFadeIn(true);
		book_cover.clearCache();
		ImageCache.ImageCacheParams bookCoverCacheParams = new ImageCache.ImageCacheParams(mContext,
				"thumbs");
		bookCoverCacheParams.setMemCacheSizePercent(0.25f);
		
		book_cover.setLoadingImage(R.drawable.default_book_bg_small);
		
		book_cover.addImageCache(bookCoverCacheParams);

	}
	/**
	 * A type missing from the map would cause a NullPointerException here. init fills in both enum
	 * values.
	 */
	private void loadImage(Object data, ImageType imge_type, ImageView iv) {
		mImageWorker.get(imge_type).loadImage(data, iv);
	}
	public static class DefaultBitmapDrawable extends BitmapDrawable {
		public DefaultBitmapDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}
	}
}
