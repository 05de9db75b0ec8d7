package com.ixneren.readerapi.entity;

public class SearchKeyWord {
    private String id;
    private String name;
    private String status;
    private String updateDate;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
