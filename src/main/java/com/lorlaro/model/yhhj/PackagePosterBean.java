/*
 * Response envelope whose payload is a PackagePosterDetail, with the usual status, command and
 * paging strings. Unlike the other envelopes it has no toString, so printing it gives only the
 * class name and hash.
 */
package com.lorlaro.model.yhhj;

import com.lorlaro.model.IData;

public class PackagePosterBean implements IData{
	private String result;
	private PackagePosterDetail Detail;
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
	/**
	 * The parameter has the same name as the field, so this.Detail is required. Without it the
	 * assignment would only write to the parameter.
	 */
	public void setDetail(PackagePosterDetail Detail){
		this.Detail = Detail;
	}
	public PackagePosterDetail getDetail(){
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
