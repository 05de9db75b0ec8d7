package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share service: it keeps what is to be shared; there is no share board
 * and nothing leaves the device.
 */
public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private UMImage shareImage;
    private String shareContent;

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean direct) {
    }
}
