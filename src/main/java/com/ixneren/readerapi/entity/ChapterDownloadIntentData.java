package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class ChapterDownloadIntentData implements Serializable {
    private static final long serialVersionUID = 1L;
    public BookPayMode mode;
    public Order mOrder;
}
