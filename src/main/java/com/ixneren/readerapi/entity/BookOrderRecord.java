/*
 * Describes one purchase: charge, date, id and declared chapter count, plus a chapter list that
 * callers fill through the reference getChapterData returns; the two checks compare that list's
 * size with the count.
 */
package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

public class BookOrderRecord {
    private int mCharge;
    private int mChapterCount;
    private int id;
    private String mDate;
    private List<Chapter> mChapterData = new ArrayList<Chapter>();

    public int getCharge() {
        return mCharge;
    }

    public void setCharge(int charge) {
        this.mCharge = charge;
    }

    public int getChapterCount() {
        return mChapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.mChapterCount = chapterCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public List<Chapter> getChapterData() {
        return mChapterData;
    }

    /**
     * A count of 0 gives true even for an empty list.
     */
    public boolean hasChapterDataLoadedFully() {
        if (mChapterData.size() >= mChapterCount)
            return true;
        else
            return false;
    }

    /**
     * True only for an empty list with a positive count, e.g. count 5 and no chapters.
     */
    public boolean hasLoadedChapterData() {
        if (mChapterData.size() == 0 && mChapterCount > 0)
            return true;
        else
            return false;
    }
}
