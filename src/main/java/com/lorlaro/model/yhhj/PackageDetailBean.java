/*
 * Response envelope whose payload is a Detail, meaning a PackageList plus its BookList entries. It
 * carries the same status and paging strings as the other beans here. Unlike ActivityPutBean it is
 * not Serializable.
 */
package com.lorlaro.model.yhhj;

import com.lorlaro.model.IData;

public class PackageDetailBean implements IData {
	private String result;
	/**
	 * The field shares its name with its type Detail. In expression position the simple name means
	 * the field, which is why the accessors write this.Detail.
	 */
	private Detail Detail;
	private String cmd;
	private String resultNote;
	private String pageNo;
	private String pages;
	private String errCode;
	private String totalRecordNum;

	public Detail getDetail() {
		return this.Detail;
	}

	public void setDetail(Detail detail) {
		this.Detail = detail;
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

	/**
	 * Detail does not override toString, so the Detail part prints as its class name and hash
	 * rather than its contents.
	 */
	@Override
	public String toString() {
		return "PackageDetailBean [result=" + result + ", Detail=" + Detail
				+ ", cmd=" + cmd + ", resultNote=" + resultNote + ", pageNo="
				+ pageNo + ", pages=" + pages + ", errCode=" + errCode
				+ ", totalRecordNum=" + totalRecordNum + "]";
	}

}
