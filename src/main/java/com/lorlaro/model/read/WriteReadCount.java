/*
 * Holds one reply for the read-count edit as eight String fields, each with a plain getter and
 * setter and no logic between them. Every field starts null and stays null until its setter runs,
 * so a caller cannot tell an absent value from one that was never assigned.
 */
package com.lorlaro.model.read;

import com.lorlaro.model.IData;

/**
 * 编辑阅读计数的JSON数据解析类
 *
 */
public class WriteReadCount implements IData {

    private String result;
    /**
     * Detail is a plain String here, not a nested object, so any structure inside it stays
     * unparsed text that callers must handle themselves.
     */
    private String Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    private String errCode;
    private String totalRecordNum;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setDetail(String Detail) {
        this.Detail = Detail;
    }

    public String getDetail() {
        return Detail;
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
