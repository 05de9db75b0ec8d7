package com.ixneren.readerapi.entity;

public class PayMode {
    public String name = "";
    public String code = "";
    public int isExist;
    public int isMain;
}
