package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class ShelfBook implements IBook, Serializable {
    private static final long serialVersionUID = 1L;
    private String bookId;
    private String bookName;
    private String authorId;
    private String authorPenname;
    private String coverImageUrl;
    private String bookType;// KConstants.BOOKTYPE_*
    private double bookPrice;
    private int freeChapterCount;
    private String chapterCount;
    private String unReadChapterCount;
    private String udpateChapterCount;
    private String lastUpdateChapterId;
    private String lastUpdateChapterDate;
    private String lastReadChapterId;
    private long lastReadTime;
    private String createDate;// 毫秒数
    private boolean tempFlag;// 临时加入书架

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

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public double getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(double bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getFreeChapterCount() {
        return freeChapterCount;
    }

    public void setFreeChapterCount(int freeChapterCount) {
        this.freeChapterCount = freeChapterCount;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getUnReadChapterCount() {
        return unReadChapterCount;
    }

    public void setUnReadChapterCount(String unReadChapterCount) {
        this.unReadChapterCount = unReadChapterCount;
    }

    public String getUdpateChapterCount() {
        return udpateChapterCount;
    }

    public void setUdpateChapterCount(String udpateChapterCount) {
        this.udpateChapterCount = udpateChapterCount;
    }

    public String getLastUpdateChapterId() {
        return lastUpdateChapterId;
    }

    public void setLastUpdateChapterId(String lastUpdateChapterId) {
        this.lastUpdateChapterId = lastUpdateChapterId;
    }

    public String getLastUpdateChapterDate() {
        return lastUpdateChapterDate;
    }

    public void setLastUpdateChapterDate(String lastUpdateChapterDate) {
        this.lastUpdateChapterDate = lastUpdateChapterDate;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean getTempFlag() {
        return tempFlag;
    }

    public void setTempFlag(boolean tempFlag) {
        this.tempFlag = tempFlag;
    }

    /**
     * Shelf books match by book id alone, so a ShelfBook holding only an id finds the shelf's own
     * copy. A book with a null id equals only itself.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o != null && o instanceof ShelfBook) {
            ShelfBook book = (ShelfBook) o;
            if (null != book.bookId) {
                result = book.bookId.equals(this.bookId);
            }
        }
        return result;
    }

    public int hashCode() {
        return bookId == null ? 0 : bookId.hashCode();
    }
}
