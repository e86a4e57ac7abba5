package com.lorlaro.model.book;

/**
 * Category menu item. newCount is a numeric String (or empty).
 */
public class BooksBeanDetail {

    private String picPath;
    private String cateId;
    private String cname;
    /**
     * Check for empty before Integer.parseInt: parsing "" throws NumberFormatException rather than
     * giving 0.
     */
    private String newCount;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getNewCount() {
        return newCount;
    }

    public void setNewCount(String newCount) {
        this.newCount = newCount;
    }
}
