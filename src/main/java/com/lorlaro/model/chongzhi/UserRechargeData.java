/*
 * Carries the userRecharge reply: the common envelope strings plus one OrderDetail under Detail
 * with the new order's number and payment page value. The class only stores and returns values, so
 * a missing order shows up as a null Detail.
 */
package com.lorlaro.model.chongzhi;

import com.lorlaro.model.IData;

/**
 * Reply of userRecharge.
 */
public class UserRechargeData implements IData {

    private String result;
    /**
     * Check for null before reading the order number or aliJumpPhone from it.
     */
    private OrderDetail Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    /**
     * Compare with equals; a string errCode is null, not zero, when it was never set.
     */
    private String errCode;
    private String totalRecordNum;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public OrderDetail getDetail() {
        return Detail;
    }

    public void setDetail(OrderDetail detail) {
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
