package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class ShiDu implements Serializable {
    private static final long serialVersionUID = 1L;
    public int num;// 试读章节数
    public int hasShiDu;// 1 为有试读
}
