package com.ixneren.readerapi.entity;

public class Comment {
    private String content;
    private String lastReplyNickName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastReplyNickName() {
        return lastReplyNickName;
    }

    public void setLastReplyNickName(String lastReplyNickName) {
        this.lastReplyNickName = lastReplyNickName;
    }
}
