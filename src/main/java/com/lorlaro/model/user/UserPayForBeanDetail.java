/*
 * Carries a single userMoney value as text, with a plain getter and setter.
 */
package com.lorlaro.model.user;

public class UserPayForBeanDetail {

//	"userMoney":可用金额
	
	private String userMoney;
	
	public void setUserMoney(String userMoney){
		this.userMoney = userMoney;
	}
	public String getUserMoney(){
		return this.userMoney;
	}
}
