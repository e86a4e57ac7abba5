/*
 * Carries the likeInput reply as plain string fields: the common envelope plus bookLike, which
 * sits at the top level rather than inside a Detail object. No field is checked or converted, and
 * each getter returns null until the matching setter runs.
 */
package com.lorlaro.model.book;

import com.lorlaro.model.IData;

/**
 * Reply of likeInput (and feedback); bookLike is top-level.
 */
public class BooksLikeBean implements IData {

    private String result;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    private String errCode;
    private String totalRecordNum;
    /**
     * Kept as a String like the rest, so a caller comparing it must use equals and guard against
     * null rather than read it as a number or flag.
     */
    private String bookLike;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getResultNote() {
        return resultNote;
    }

    public void setResultNote(String resultNote) {
        this.resultNote = resultNote;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getTotalRecordNum() {
        return totalRecordNum;
    }

    public void setTotalRecordNum(String totalRecordNum) {
        this.totalRecordNum = totalRecordNum;
    }

    public String getBookLike() {
        return bookLike;
    }

    public void setBookLike(String bookLike) {
        this.bookLike = bookLike;
    }
}
