/*
 * Holds one sub-category of a bookList reply as two string fields, cateId and cname, each null
 * until its setter runs.
 */
package com.lorlaro.model.book;

/**
 * Sub-category entry of a bookList reply.
 */
public class BooksContentChildList {

    private String cateId;
    private String cname;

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
}
