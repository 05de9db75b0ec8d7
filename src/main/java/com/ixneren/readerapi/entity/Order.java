package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class Order implements Serializable {
    private static final long serialVersionUID = 1L;
    public int payMode;
    public String type;// 支付方式 code
    public String bookId;
    public String bookName;
    public int amount;
    public int needPayPrice;
    public int yue;
    public int beginChapterId;
    public int endChapterId;
    public String phoneNumber;
    public int result;
    public String deviceId;
    public String version;
    public String packageName;
}
