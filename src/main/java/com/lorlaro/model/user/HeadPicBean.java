/*
 * Wraps the reply to a head-picture change: the common String status fields plus a
 * HeadPicBeanDetail object. The accessors store and return values unchanged, and every field is
 * null until it is set.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

/**
 * 修改头像的JSON格式解析文件
 *
 */
public class HeadPicBean implements IData {
    private String result;
    private HeadPicBeanDetail Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    /**
     * errCode and result are Strings, so compare them with equals rather than ==.
     */
    private String errCode;
    private String totalRecordNum;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    /**
     * Here the parameter has the same name as the field, Detail, so this. is required; without it
     * the parameter would be assigned to itself and the field would stay null.
     */
    public void setDetail(HeadPicBeanDetail Detail) {
        this.Detail = Detail;
    }

    public HeadPicBeanDetail getDetail() {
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
