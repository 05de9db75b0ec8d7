package com.ixneren.readerapi.entity;

public class BookOrderRecordSummary {
    private String bookId;
    private String bookName;
    private int totalCharge;
    private String date;
    private ChargeType chargeType;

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

    public int getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(int totalCharge) {
        this.totalCharge = totalCharge;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public void setChargeType(ChargeType chargeType) {
        this.chargeType = chargeType;
    }

    public enum ChargeType {
        ChargeType_CHAPTER, ChargeType_FULLBOOK
    }
}
