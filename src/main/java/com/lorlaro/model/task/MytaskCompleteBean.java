/*
 * Wraps the reply for a finished task: the common String status fields plus a single
 * MytaskCompleteDetail rather than a list. All fields start null, and the accessors store and
 * return references unchanged, so a caller holding the detail sees later edits made through it.
 */
package com.lorlaro.model.task;

import com.lorlaro.model.IData;

public class MytaskCompleteBean implements IData{
    private String result;
    /**
     * This is one object, not a list, so a reply about several completed tasks cannot be held
     * here; check it for null before reading its fields.
     */
    private MytaskCompleteDetail Detail;
    private String cmd;
    private String resultNote;
    private String pageNo;
    private String pages;
    private String errCode;
    private String totalRecordNum;

    public MytaskCompleteDetail getDetail() {
        return Detail;
    }

    public void setDetail(MytaskCompleteDetail detail) {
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
