package com.ixneren.reader.opt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 记住要显示的图片地址的 ImageView，图片等滚动停止后再加载；加载前显示默认图
 */
public class RecyclingImageView extends ImageView {
	private Object mDataObject;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	public void setDataObject(Object data) {
		mDataObject = data;
	}

	public Object getDataObject() {
		return mDataObject;
	}
}
