package com.cyroren.ledushu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
