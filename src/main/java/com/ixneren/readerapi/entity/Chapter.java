/*
 * Models one chapter of a book as a serializable value: string setters parse the VIP, purchase and
 * free flags, the price is kept as text and parsed on demand, and static helpers build local file
 * paths under GlobalConstants.BOOK_PATH and check whether the plain-text file exists. Equality
 * rests on the id alone.
 */
package com.ixneren.readerapi.entity;

import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.Serializable;

public class Chapter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id = "";// 文件id，本地文件名称
    private String name = "第一章:天下";// 章节名称
    private String wordCount;// 字数
    private boolean chapterSubStatu = true;// 是否已购买
    private String chapterPrice = "0";// 价格，整数
    private boolean isVIP = false;
    private boolean isFree = false;
    private String volumeId = "";
    private String desc = "";
    private String bookId;
    private String chapterindex;// 第几章

    public Chapter() {

    }

    /**
     * Falls back to 100 when chapterPrice is null or not an integer, so an unreadable price never
     * counts as free.
     */
    public int getPrice() {
        int price = 100;
        try {
            price = Integer.parseInt(chapterPrice);
        } catch (Exception e) {
        }
        return price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public boolean getChapterSubStatu() {
        return chapterSubStatu;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case; null or any other text clears
     * the purchased flag.
     */
    public void setChapterSubStatu(String strChapterSubStatu) {
        this.chapterSubStatu = Boolean.parseBoolean(strChapterSubStatu);
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public boolean getIsVIP() {
        return isVIP;
    }

    /**
     * Only "Y" or "y" marks the chapter VIP; null and any other text give false.
     */
    public void setIsVIP(String isVIP) {
        this.isVIP = (isVIP != null && isVIP.equalsIgnoreCase("Y"));
    }

    public String getChapterindex() {
        return chapterindex;
    }

    public void setChapterindex(String chapterindex) {
        this.chapterindex = chapterindex;
    }

    public void setIsFree(String strFree) {
        this.isFree = Boolean.parseBoolean(strFree);
    }

    public void setIsFree(boolean free) {
        this.isFree = free;
    }

    /**
     * A chapter is free if flagged or if its parsed price is zero or negative; e.g. chapterPrice
     * "0" gives true, while "abc" parses to 100 and gives false unless flagged.
     */
    public boolean isFree() {
        return isFree || getPrice() <= 0;
    }

    public static String getSaveFilePlainTextPath(String bookid, String chapterid) {
        return GlobalConstants.BOOK_PATH + "/" + bookid + "/" + chapterid;
    }

    /**
     * Unlike the plain-text path, this layout adds a volume directory and a .k1 suffix, so
     * hasDownload does not see files saved here.
     */
    public static String getSaveFilePathV2(String bookid, String volumeId, String chapterid) {
        return GlobalConstants.BOOK_PATH + "/" + bookid + "/" + volumeId + "/" + chapterid + ".k1";
    }

    public static boolean hasDownload(String bookid, String chapterid) {
        String path = getSaveFilePlainTextPath(bookid, chapterid);
        return FileUtils.isFileExist(path);
    }

    public boolean equals(Object o) {

        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o != null && o instanceof Chapter) {
            Chapter curchapter = (Chapter) o;
            // A null id on the other chapter makes them unequal even when this id is null too.
            if (null != curchapter.id) {
                result = curchapter.id.equals(this.id);
            }
        }
        return result;
    }

    public void setVolumeId(String volumeId) {

        this.volumeId = volumeId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }
}
