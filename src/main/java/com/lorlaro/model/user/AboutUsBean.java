/*
 * Wraps the about-us reply: the common String status fields plus one AboutDetail object. Every
 * field is null until its setter runs, and getters return the stored references unchanged, with no
 * validation or copying.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

/**
 * 解析关于我们的DATA
 *
 */
public class AboutUsBean implements IData {
    private String result;
    /**
     * This is the only nested field; the rest are Strings, so paging values such as pages or
     * totalRecordNum must be parsed by callers before use.
     */
    private AboutDetail Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    private String errCode;
    private String totalRecordNum;

    public AboutDetail getDetail() {
        return Detail;
    }

    /**
     * The parameter is named detail while the field is Detail, so plain assignment reaches the
     * field without this.
     */
    public void setDetail(AboutDetail detail) {
        Detail = detail;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCmd() {
        return cmd;
    }

    public void setResultNote(String resultNote) {
        this.resultNote = resultNote;
    }

    public String getResultNote() {
        return resultNote;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getPages() {
        return pages;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setTotalRecordNum(String totalRecordNum) {
        this.totalRecordNum = totalRecordNum;
    }

    public String getTotalRecordNum() {
        return totalRecordNum;
    }
}
