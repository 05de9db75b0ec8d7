package com.umeng.socialize.controller;

import android.app.Activity;

/**
 * Stand-in for the Umeng share SDK's settings: the WeChat platforms are registered and unused.
 */
public class SocializeConfig {

    public void supportWXPlatform(Activity activity, String appId, String contentUrl) {
    }

    public void supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
    }
}
