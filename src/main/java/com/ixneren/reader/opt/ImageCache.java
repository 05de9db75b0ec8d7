package com.ixneren.reader.opt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.ixneren.readerapi.content.FileLocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：内存（占可用内存的一定比例）和磁盘两级；磁盘即 FileLocalCache（其目录，文件名为网址的 md5）
 */
public class ImageCache {
	private final LruCache<String, BitmapDrawable> mMemoryCache;
	private final File mDiskCacheDir;

	public ImageCache(ImageCacheParams params) {
		int sizeKb = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, BitmapDrawable>(Math.max(sizeKb, 1)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(value.getBitmap().getByteCount() / 1024, 1);
			}
		};
		mDiskCacheDir = params.diskCacheDir;
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = new File(mDiskCacheDir, FileLocalCache.md5(key));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		mMemoryCache.put(key, drawable);
		File file = new File(mDiskCacheDir, FileLocalCache.md5(key));
		if (!file.exists()) {
			// 清除数据会删掉整个缓存目录
			mDiskCacheDir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static class ImageCacheParams {
		private float memCacheSizePercent = 0.1f;
		private final File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(FileLocalCache.cacheDir);
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
