package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng share SDK's image: the file to share.
 */
public class UMImage {
    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }
}
