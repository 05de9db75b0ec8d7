package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class ReadIntent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String chapterId;
    private SOURCE_TYPE sourceType;
    private ShelfBook shelfBook;
    private BookMark startPosition;// 从书签开始阅读

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setSourceType(SOURCE_TYPE sourceType) {
        this.sourceType = sourceType;
    }

    public ShelfBook getShelfBook() {
        return shelfBook;
    }

    public void setShelfBook(ShelfBook shelfBook) {
        this.shelfBook = shelfBook;
    }

    public BookMark getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(BookMark startPosition) {
        this.startPosition = startPosition;
    }
}
