package com.ixneren.reader.opt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 后台加载图片并设到 ImageView 上，加载期间显示加载图；结果进缓存
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	protected Resources mResources;
	private ImageCache mImageCache;
	private AsyncRecylingImageLoader.DefaultBitmapDrawable mLoadingDrawable;
	private boolean mFadeInBitmap = false;
	/** 每个 ImageView 最后一次要显示的图片，旧的加载结果不再设上去 */
	private final Map<ImageView, Object> mPendingData = new WeakHashMap<ImageView, Object>();

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	public void setLoadingImage(int resId) {
		mLoadingDrawable = new AsyncRecylingImageLoader.DefaultBitmapDrawable(mResources,
				BitmapFactory.decodeResource(mResources, resId));
	}

	public AsyncRecylingImageLoader.DefaultBitmapDrawable getDefaultDrawable() {
		return mLoadingDrawable;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			mPendingData.remove(imageView);
			imageView.setImageDrawable(mLoadingDrawable);
			return;
		}
		BitmapDrawable value = mImageCache != null ? mImageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
		if (value != null) {
			mPendingData.remove(imageView);
			imageView.setImageDrawable(value);
		} else if (!data.equals(mPendingData.get(imageView))) {
			mPendingData.put(imageView, data);
			imageView.setImageDrawable(mLoadingDrawable);
			new BitmapWorkerTask(data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 在后台线程取图，取不到返回 null
	 */
	protected abstract Bitmap processBitmap(Object data);

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final Object mData;
		private final ImageView mImageView;

		BitmapWorkerTask(Object data, ImageView imageView) {
			mData = data;
			mImageView = imageView;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			String key = String.valueOf(mData);
			Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromDiskCache(key) : null;
			if (bitmap == null) {
				bitmap = processBitmap(mData);
			}
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new RecyclingBitmapDrawable(mResources, bitmap);
			if (mImageCache != null) {
				mImageCache.addBitmapToCache(key, drawable);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			if (!mData.equals(mPendingData.get(mImageView))) {
				return;
			}
			mPendingData.remove(mImageView);
			if (drawable != null) {
				mImageView.setImageDrawable(drawable);
				if (mFadeInBitmap) {
					AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setDuration(FADE_IN_TIME);
					mImageView.startAnimation(fadeIn);
				}
			}
		}
	}
}
