/*
 * Response envelope carrying a single ActivityDetail, alongside the status, command and paging
 * fields shared with the other beans in this package. It implements IData and Serializable.
 * ActivityDetail is also Serializable, so the nested detail does not block serializing the
 * envelope.
 */
package com.lorlaro.model.yhhj;

import com.lorlaro.model.IData;

import java.io.Serializable;

public class ActivityPutBean implements IData, Serializable{

	private static final long serialVersionUID = 1L;
	
	private String result;
	/**
	 * One activity here, unlike YouhuiPackageBean, which holds a list of the same type.
	 */
	private ActivityDetail Detail;
	private String cmd;
	private String resultNote;
	/**
	 * The paging and count values are strings and are never parsed here. Callers must convert
	 * them, and handle null or non-numeric text themselves.
	 */
	private String pageNo;
	private String pages;
	private String errCode;
	private String totalRecordNum;
	
	public void setResult(String result){
		this.result = result;
	}
	public String getResult(){
		return this.result;
	}
	public ActivityDetail getDetail() {
		return Detail;
	}
	public void setDetail(ActivityDetail detail) {
		Detail = detail;
	}
	public void setCmd(String cmd){
		this.cmd = cmd;
	}
	public String getCmd(){
		return this.cmd;
	}
	public void setResultNote(String resultNote){
		this.resultNote = resultNote;
	}
	public String getResultNote(){
		return this.resultNote;
	}
	public void setPageNo(String pageNo){
		this.pageNo = pageNo;
	}
	public String getPageNo(){
		return this.pageNo;
	}
	public void setPages(String pages){
		this.pages = pages;
	}
	public String getPages(){
		return this.pages;
	}
	public void setErrCode(String errCode){
		this.errCode = errCode;
	}
	public String getErrCode(){
		return this.errCode;
	}
	public void setTotalRecordNum(String totalRecordNum){
		this.totalRecordNum = totalRecordNum;
	}
	public String getTotalRecordNum(){
		return this.totalRecordNum;
	}
	@Override
	public String toString() {
		// The nested detail prints through ActivityDetail.toString. The output starts with the
		// label YouhuiPackageBean, the same label that class uses, so log lines cannot be told
		// apart by label alone.
		return "YouhuiPackageBean [result=" + result + ", Detail=" + Detail
				+ ", cmd=" + cmd + ", resultNote=" + resultNote + ", pageNo="
				+ pageNo + ", pages=" + pages + ", errCode=" + errCode
				+ ", totalRecordNum=" + totalRecordNum + "]";
	}

	
}
