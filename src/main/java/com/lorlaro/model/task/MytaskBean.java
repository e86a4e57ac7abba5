/*
 * Wraps a task-list reply: the common status fields as Strings, plus Detail, a list of this
 * package's MytaskDetail entries. Setters store what they are given and getters return it as is,
 * so the list from getDetail is the same object passed to setDetail, and changes to it show up
 * here.
 */
package com.lorlaro.model.task;

import com.lorlaro.model.IData;

import java.util.ArrayList;

/**
 * This class has the same shape as com.lorlaro.model.user.MytaskBean but a different Detail
 * element type, so imports decide which one is used.
 */
public class MytaskBean implements IData{
    private String result;
    /**
     * Detail is null until setDetail runs, so a missing list and an empty one are different
     * states; check for null before iterating.
     */
    private ArrayList<MytaskDetail> Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    private String errCode;
    private String totalRecordNum;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<MytaskDetail> getDetail() {
        return Detail;
    }

    /**
     * The parameter is lower-case detail while the field is Detail, so the assignment needs no
     * this prefix; it keeps the passed list itself, not a copy.
     */
    public void setDetail(ArrayList<MytaskDetail> detail) {
        Detail = detail;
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
}
