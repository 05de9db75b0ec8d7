package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class IntroductionBook implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bookId;
    private String bookName;
    private String authorId;
    private String authorPenname;
    private String coverImageUrl;
    private String introduction;
    private String bookChannel;// 分类名称
    private String bookType;// KConstants.BOOKTYPE_*
    private double price;
    private int freeChapterNum;
    private int chapterCount;
    private long fileLength;
    private String[] voiceUrl;// 语音书各章的音频地址

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorPenname() {
        return authorPenname;
    }

    public void setAuthorPenname(String authorPenname) {
        this.authorPenname = authorPenname;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getBookChannel() {
        return bookChannel;
    }

    public void setBookChannel(String bookChannel) {
        this.bookChannel = bookChannel;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getFreeChapterNum() {
        return freeChapterNum;
    }

    public void setFreeChapterNum(int freeChapterNum) {
        this.freeChapterNum = freeChapterNum;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String[] getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String[] voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * A shelf copy of this book, for the reader and the shelf.
     */
    public ShelfBook getShelfBook() {
        ShelfBook book = new ShelfBook();
        book.setBookId(bookId);
        book.setBookName(bookName);
        book.setAuthorId(authorId);
        book.setAuthorPenname(authorPenname);
        book.setCoverImageUrl(coverImageUrl);
        book.setBookType(bookType);
        book.setBookPrice(price);
        book.setFreeChapterCount(freeChapterNum);
        book.setChapterCount(chapterCount + "");
        return book;
    }

    /**
     * This book as a Bookbase, for the download and buy screens.
     */
    public Bookbase getBookBase() {
        Bookbase book = new Bookbase();
        book.setBookId(bookId);
        book.setBookName(bookName);
        book.setAuthorId(authorId);
        book.setAuthorPenName(authorPenname);
        book.setCoverImageUrl(coverImageUrl);
        book.setBookDesp(introduction);
        book.setCategoryName(bookChannel);
        book.setPrice(price);
        return book;
    }
}
