package com.ixneren.readerapi.entity;

public class ZhuanTi {
    public String ztId;
    public String ztName;
    public String ztIntroduction;
}
