package com.ixneren.readerapi.entity;

import java.io.Serializable;

public class YouHuiActionRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    private String generateDate;
    private String startDate;
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGenerateDate() {
        return generateDate;
    }

    public void setGenerateDate(String generateDate) {
        this.generateDate = generateDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Records match by id alone, so the copy sent back by the detail screen finds the listed one.
     * A record with a null id equals only itself.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o != null && o instanceof YouHuiActionRecord) {
            YouHuiActionRecord r = (YouHuiActionRecord) o;
            if (null != r.id) {
                result = r.id.equals(this.id);
            }
        }
        return result;
    }

    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
