package com.ixneren.readerapi.entity;

public class Url {
    public String urlName = "";
    public String urlValue = "";
    public int type;
    public String note = "";
}
