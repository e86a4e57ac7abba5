/*
 * Holds a response envelope of text status fields (result, cmd, resultNote, errCode) and paging
 * counters. Its payload is a nested UserGetMsgBeanDetail object rather than a string, so callers
 * get typed access to it.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class UserGetMsgBean implements IData {
	
	private String result;
	
	private UserGetMsgBeanDetail Detail;
	
	private String cmd;
	
	private String resultNote;
	
	/**
	 * Paging values are kept as strings, for example "1" and "3", so they must be parsed before
	 * any arithmetic or numeric comparison.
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
	public void setDetail(UserGetMsgBeanDetail Detail){
		this.Detail = Detail;
	}
	/**
	 * Returns null until setDetail is called, so a chained call on the result needs a null check
	 * first.
	 */
	public UserGetMsgBeanDetail getDetail(){
		return this.Detail;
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
