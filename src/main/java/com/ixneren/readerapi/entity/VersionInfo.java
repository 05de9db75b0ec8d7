package com.ixneren.readerapi.entity;

public class VersionInfo {
    public int versionCode;
    public int type;// 1 及以下可以稍后更新
}
