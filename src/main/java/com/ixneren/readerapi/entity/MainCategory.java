package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

public class MainCategory {
    public String name;
    /** 分类块的书籍类型；有声书的分类块为 KConstants.BOOKTYPE_VOICE */
    public String type;
    public List<BookbaseType> categorys = new ArrayList<BookbaseType>();
}
