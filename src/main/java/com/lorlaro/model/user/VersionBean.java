/*
 * Response envelope whose payload is a VersionDetail, the parcelable app-version record; the other
 * members are text status and paging fields.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class VersionBean implements IData {

	private String result;
	
	private VersionDetail Detail;
	
	private String cmd;
	
	private String resultNote;
	
	private String pageNo;
	
	private String pages;
	
	private String errCode;
	
	private String totalRecordNum;

	/**
	 * Returns null until setDetail is called.
	 */
	public VersionDetail getDetail() {
		return Detail;
	}

	/**
	 * The parameter is lowercase detail and the field is Detail, so no this qualifier is needed.
	 * If the parameter were renamed to Detail, this line would assign the parameter to itself and
	 * leave the field unset.
	 */
	public void setDetail(VersionDetail detail) {
		Detail = detail;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return this.result;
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
