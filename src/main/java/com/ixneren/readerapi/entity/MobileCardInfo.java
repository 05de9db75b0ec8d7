package com.ixneren.readerapi.entity;

import java.util.HashMap;

public class MobileCardInfo {
    private String cardName;
    private String cardIdInfo;
    private String cardPwdInfo;
    private HashMap<String, String> feeType = new HashMap<String, String>();// 面值名称 -> 类型

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardIdInfo(String cardIdInfo) {
        this.cardIdInfo = cardIdInfo;
    }

    public void setCardPwdInfo(String cardPwdInfo) {
        this.cardPwdInfo = cardPwdInfo;
    }

    public HashMap<String, String> getFeeType() {
        return feeType;
    }
}
