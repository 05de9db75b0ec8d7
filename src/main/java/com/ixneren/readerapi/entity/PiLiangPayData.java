package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class PiLiangPayData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int count;
    public int free;
    public String note;
    public int price;
    public int start;
}
