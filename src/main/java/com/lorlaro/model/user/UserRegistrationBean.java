/*
 * Response envelope with text result, command, error and paging fields, with its detail kept as a
 * raw String. It only stores and returns these values and has no Parcelable support, unlike
 * UserDetail and VersionDetail.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class UserRegistrationBean implements IData{
	
	/**
	 * 结果描述
	 */
	private String result;
	
	/**解析内容*/
	private String detail;
	
	/**
	 * 协议号
	 */
	private String cmd;
	
	/**
	 * 结果码描述
	 */
    private String resultNote;
    
    /**第几页*/
    private String pageNo;
    
    /**多少页*/
    private String pages;
    
    /**
     * 错误码
     */
    private String errCode;
    
    /**总记录有多少*/
    private String totalRecordNum;

	public void setResult(String result){
		this.result = result;
	}
	public String getResult (){
		return this.result;
	}
	/**
	 * Stores detail exactly as given, including null or an empty string; no parsing happens here.
	 */
	public void setDetail(String detail ){
		this.detail = detail;
	}
	public String getDetail(){
		return this.detail;
	}
	public void setCmd(String cmd ){
		this.cmd = cmd;
	}
	public String getCmd(){
		return this.cmd;
	}
	public void setResultNote(String resultNote ){
		this.resultNote = resultNote;
	}
	public String getResultNote (){
		return this.resultNote;
	}
	public void setPageNo(String pageNo){
		this.pageNo = pageNo;
	}
	public String getPageNo(){
		return this.pageNo;
	}
	public void setPages(String pages ){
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
	/**
	 * totalRecordNum, pageNo and pages are all strings, for example "25", "1" and "3", so numeric
	 * use needs a parse.
	 */
	public void setTotalRecordNum(String totalRecordNum ){
		this.totalRecordNum = totalRecordNum;
	}
	public String getTotalRecordNum(){
		return this.totalRecordNum;
	}
}
