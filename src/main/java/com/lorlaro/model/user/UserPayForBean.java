/*
 * Response envelope of text status and paging fields. Its payload is a UserPayForBeanDetail, which
 * gives typed access to the returned userMoney amount.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class UserPayForBean implements IData {
	
	private String result;
	
	/**
	 * The field is lowercase detail here while UserGetMsgBean uses Detail; the accessors are named
	 * getDetail and setDetail in both.
	 */
	private UserPayForBeanDetail detail;
	
	private String cmd;
	
	private String resultNote;
	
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
	public void setDetail(UserPayForBeanDetail detail){
		this.detail = detail;
	}
	/**
	 * Returns null until setDetail is called, so getDetail().getUserMoney() needs a null check
	 * first.
	 */
	public UserPayForBeanDetail getDetail(){
		return this.detail;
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
}
