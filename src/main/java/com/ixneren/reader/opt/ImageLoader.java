/*
 * An ImageWorker whose processBitmap returns null for any data, so it never produces a bitmap.
 */
package com.ixneren.reader.opt;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader extends ImageWorker {

	protected ImageLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return null;
	}
	
}
