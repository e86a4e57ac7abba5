/*
 * Holds the startup screen's reply as eight String fields with paired getters and setters and no
 * other behaviour. Values stay null until set, and getters hand back exactly what was stored, with
 * no trimming or checks.
 */
package com.lorlaro.model.starting;

import com.lorlaro.model.IData;

/**
 * 启动界面的JSON数据解析类
 *
 */
public class StartingData implements IData {

    private String result;
    private String cmd;
    /**
     * This takes the place of a Detail field, so the picture path arrives as a top-level String
     * rather than inside a nested object.
     */
    private String picPath;
    private String resultNote;
    /**
     * pageNo, pages and totalRecordNum are Strings, so callers must parse them before doing
     * arithmetic and must handle null or non-numeric text.
     */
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

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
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
