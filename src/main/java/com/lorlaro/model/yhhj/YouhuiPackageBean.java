/*
 * Response envelope whose payload is a list of ActivityDetail, with status, command and paging
 * strings like the other beans. It implements IData but not Serializable, even though its elements
 * are Serializable.
 */
package com.lorlaro.model.yhhj;

import com.lorlaro.model.IData;

import java.util.ArrayList;

public class YouhuiPackageBean implements IData{

	private String result;
	private ArrayList<ActivityDetail> Detail;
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
	public ArrayList<ActivityDetail> getDetail() {
		return Detail;
	}
	/**
	 * Stores the caller's list reference directly, so later changes to that list are visible here.
	 * A null list is accepted.
	 */
	public void setDetail(ArrayList<ActivityDetail> detail) {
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
	/**
	 * The list part is printed by ArrayList, which calls ActivityDetail.toString on each element.
	 * A null list prints as "null", and an empty one as "[]".
	 */
	@Override
	public String toString() {
		return "YouhuiPackageBean [result=" + result + ", Detail=" + Detail
				+ ", cmd=" + cmd + ", resultNote=" + resultNote + ", pageNo="
				+ pageNo + ", pages=" + pages + ", errCode=" + errCode
				+ ", totalRecordNum=" + totalRecordNum + "]";
	}

	

}
