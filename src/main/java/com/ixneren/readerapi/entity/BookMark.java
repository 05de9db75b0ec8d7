package com.ixneren.readerapi.entity;

import java.io.Serializable;
import java.util.Date;

public class BookMark implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bookId;
    private String chapterId;
    private String chapterTitle;
    private String bookMarkContent;
    private Date date;
    private long paragraph;
    private long word;
    private long charIdx;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getBookMarkContent() {
        return bookMarkContent;
    }

    public void setBookMarkContent(String bookMarkContent) {
        this.bookMarkContent = bookMarkContent;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getParagraph() {
        return paragraph;
    }

    public void setParagraph(long paragraph) {
        this.paragraph = paragraph;
    }

    public long getWord() {
        return word;
    }

    public void setWord(long word) {
        this.word = word;
    }

    public long getCharIdx() {
        return charIdx;
    }

    public void setCharIdx(long charIdx) {
        this.charIdx = charIdx;
    }
}
