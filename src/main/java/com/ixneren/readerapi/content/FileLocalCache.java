package com.ixneren.readerapi.content;

import com.ixneren.readerapi.common.GlobalConstants;

import java.security.MessageDigest;

/**
 * 本地图片缓存：文件放在 cacheDir 下，文件名为网址的 md5
 */
public class FileLocalCache {

    public static final String cacheDir = GlobalConstants.CACHE_PATH + "/img";

    /**
     * 32 位小写十六进制 md5
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 与 UTF-8 在所有平台上都有
            throw new RuntimeException(e);
        }
    }
}
