/*
 * Uses the same envelope of text status and paging fields as the other response beans. Here,
 * though, the payload Detail is a plain String, so any structure inside it must be parsed by the
 * caller.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class UserInputBean implements IData {
	
	private String result;
	
	/**
	 * Unlike UserGetMsgBean and UserPayForBean, there is no typed detail class here, and the value
	 * stays null until setDetail is called.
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
		return this.result;
	}
	
	public void setDetail(String Detail) {
		this.Detail = Detail;
	}
	public String getDetail() {
		return this.Detail;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getCmd() {
		return this.cmd;
	}
	
	public void setResultNote(String resultNote) {
		this.resultNote = resultNote;
	}
	public String getResultNote() {
		return this.resultNote;
	}
	
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getPageNo() {
		return this.pageNo;
	}
	
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getPages() {
		return this.pages;
	}
	
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public String getErrCode() {
		return this.errCode;
	}
	
	public void setTotalRecordNum(String totalRecordNum) {
		this.totalRecordNum = totalRecordNum;
	}
	public String getTotalRecordNum() {
		return this.totalRecordNum;
	}
}
