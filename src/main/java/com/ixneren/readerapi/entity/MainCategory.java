package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

public class MainCategory {
    public String name;
    public List<BookbaseType> categorys = new ArrayList<BookbaseType>();
}
