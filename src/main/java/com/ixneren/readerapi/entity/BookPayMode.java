package com.ixneren.readerapi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookPayMode implements Serializable {
    private static final long serialVersionUID = 1L;
    public int isFree;
    public int mode;// 1 按章/批量, 2 全本
    public int number;
    public int price;// 铜币
    public int yue;// 余额
    public int batchPayChapterCount;
    public ShiDu shiDu;
    public List<PiLiangPayData> piliangPayData = new ArrayList<PiLiangPayData>();
}
