/*
 * Holds one user's profile as a flat set of string fields and carries it between Android
 * components through Parcelable. The setters and getters only store and return values, with no
 * parsing, checking or link between related fields. writeToParcel and CREATOR.createFromParcel
 * move all 27 fields as strings in one fixed sequence. The parcel holds no field names, so only
 * position tells each value where it belongs, and the two lists must stay in step.
 */
package com.lorlaro.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetail implements Parcelable{

	// "userId":用户id,
	// "userNick":昵称,
	// "userPhone":手机号 ,
	// "headPic":头像,
	// "userSurName":姓 ,
	// "userKoui":邀请码,
	// "kikiName":'奇奇果'的名字,
	// "userCheck":审核状态 [0：不需审核，1：审核未通过 2：审核通过] ,
	// "userMoney":可用金额 ,
	// "userGains":用户入账金额 ,
	// "dist_id":用户所在区id,
	// "prov_id":用户所在省id,
	// "city_id":用户所在市id,
	// "babySex":宝宝性别 [MALE：男，FEMALE：女] ,
	// "babyName":宝宝姓名,
	// "babyKouiYear":宝宝手口出生年份,
	// "babyKouiMouth":宝宝手口出生月份,
	// "babyKouiDay":宝宝手口出生日,
	// "userKouiYear":用户出生年份,
	// "userKouiMouth":用户出生月份,
	// "userKouiDay":用户出生日,
	// "userSex":用户性别,
	// "oneChangePass": 1:首次登陆需要修改密码，0：不需要修改密码
	// "oneChangeInvitation": 1:首次登陆需要填写邀请码，0：不需要填写邀请码
	// "playCount":播放消耗流量,
	// "userEmail":用户邮箱	

	/**
	 * 用户邮箱
	 */
	private String userEmail;
	
	/**
	 * Email is declared first in the class but travels last in the parcel; the order of field
	 * declarations has no effect on serialization, only the two method bodies do.
	 */
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserEmail() {
		return userEmail;
	}
	
	/**
	 * 用户Id
	 */
	private String userId;

	/**
	 * 用户姓
	 */
	private String userSurName;

	/**
	 * 宝宝姓名
	 */
	private String babyName;

	/**
	 * 首次登陆修改密码 1:首次登陆需要修改密码，0：不需要修改密码
	 */
	private String oneChangePass;

	/**
	 * 用户出生年份
	 */
	private String userKouiYear;

	/**
	 * 昵称
	 */
	private String userNick;

	/**
	 * 宝宝手口出生月份
	 */
	private String babyKouiMouth;

	/**
	 * 宝宝性别
	 */
	private String babySex;

	/**
	 * 用户所在区ID
	 */
	private String dist_id;

	/**
	 * 宝宝出生时间 年月日
	 */
	private String babyKoui;

	/**
	 * 头像
	 */
	private String headPic;

	/**
	 * 用户出生月份
	 */
	private String userKouiMouth;

	/**
	 * 用户所在省ID
	 */
	private String prov_id;

	/**
	 * 可用金额
	 */
	private String userMoney;

	/**
	 * 首次登陆填写邀请码 1:首次登陆需要填写邀请码，0：不需要填写邀请码
	 */
	private String oneChangeInvitation;

	/**
	 * 用户所在市ID
	 */
	private String city_id;

	/**
	 * 播放消耗流量
	 */
	private String playCount;

	/**
	 * 奇奇果的名字
	 */
	private String kikiName;

	/**
	 * 审核状态 [0：不需审核，1：审核未通过 2：审核通过]
	 */
	private String userCheck;

	/**
	 * 入账金额
	 */
	private String userGains;

	/**
	 * 邀请码
	 */
	private String userKoui;

	/**
	 * 用户性别
	 */
	private String userSex;

	/**
	 * 宝宝手口出生年份
	 */
	private String babyKouiYear;

	/**
	 * 用户手机号码
	 */
	private String userPhone;
	
	/**
	 * Day part of the baby date whose year and month sit in babyKouiYear and babyKouiMouth;
	 * nothing in this class combines or checks the three.
	 */
	private String babyKouiDay;


	
	/**
	 * Day part of the user date alongside userKouiYear and userKouiMouth, all stored as strings
	 * with no range check, so a value such as "31" or "abc" is kept exactly as given.
	 */
	private String userKouiDay;



	public void setUserKouiDay(String userKouiDay) {
		this.userKouiDay = userKouiDay;
	}

	public String getUserKouiDay() {
		return userKouiDay;
	}

	public void setBabyKouiDay(String babyKouiDay) {
		this.babyKouiDay = babyKouiDay;
	}

	public String getBabyKouiDay() {
		return babyKouiDay;
	}

	public void setUserSurName(String userSurName) {
		this.userSurName = userSurName;
	}

	public String getUserSurName() {
		return userSurName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setOneChangePass(String oneChangePass) {
		this.oneChangePass = oneChangePass;
	}

	public String getOneChangePass() {
		return oneChangePass;
	}

	public void setUserKouiYear(String userKouiYear) {
		this.userKouiYear = userKouiYear;
	}

	public String getUserKouiYear() {
		return userKouiYear;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setBabyKouiMouth(String babyKouiMouth) {
		this.babyKouiMouth = babyKouiMouth;
	}

	public String getBabyKouiMouth() {
		return babyKouiMouth;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public String getBabySex() {
		return babySex;
	}

	public void setDist_id(String dist_id) {
		this.dist_id = dist_id;
	}

	public String getDist_id() {
		return dist_id;
	}

	/**
	 * babyKoui is independent of the separate parts: setting it does not fill babyKouiYear,
	 * babyKouiMouth or babyKouiDay, and setting those does not rebuild it, so callers must keep
	 * them consistent.
	 */
	public void setBabyKoui(String babyKoui) {
		this.babyKoui = babyKoui;
	}

	public String getBabyKoui() {
		return babyKoui;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setUserKouiMouth(String userKouiMouth) {
		this.userKouiMouth = userKouiMouth;
	}

	public String getUserKouiMouth() {
		return userKouiMouth;
	}

	public void setProv_id(String prov_id) {
		this.prov_id = prov_id;
	}

	public String getProv_id() {
		return prov_id;
	}

	/**
	 * Amounts stay text, so any arithmetic needs a parse by the caller; a null amount survives a
	 * parcel round trip as null.
	 */
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public String getUserMoney() {
		return userMoney;
	}

	public void setOneChangeInvitation(String oneChangeInvitation) {
		this.oneChangeInvitation = oneChangeInvitation;
	}

	public String getOneChangeInvitation() {
		return oneChangeInvitation;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public String getPlayCount() {
		return playCount;
	}

	public void setKikiName(String kikiName) {
		this.kikiName = kikiName;
	}

	public String getKikiName() {
		return kikiName;
	}

	/**
	 * Status codes are strings, so compare with equals("2") rather than ==; any other value is
	 * stored unchanged.
	 */
	public void setUserCheck(String userCheck) {
		this.userCheck = userCheck;
	}

	public String getUserCheck() {
		return userCheck;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserGains(String userGains) {
		this.userGains = userGains;
	}

	public String getUserGains() {
		return userGains;
	}

	public void setUserKoui(String userKoui) {
		this.userKoui = userKoui;
	}

	public String getUserKoui() {
		return userKoui;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setBabyKouiYear(String babyKouiYear) {
		this.babyKouiYear = babyKouiYear;
	}

	public String getBabyKouiYear() {
		return babyKouiYear;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPhone() {
		return userPhone;
	}

	/**
	 * Android finds this public static final field by the name CREATOR when unparceling, so
	 * renaming it or making it non-static stops a UserDetail from being read back out of a Parcel
	 * or Bundle.
	 */
	public static final Parcelable.Creator<UserDetail> CREATOR = new Parcelable.Creator<UserDetail>() {

		@Override
		public UserDetail createFromParcel(Parcel source) {
			// Starts from the no-argument constructor and assigns the private fields directly, so
			// setters are bypassed and any logic later added to a setter will not run here.
			UserDetail u = new UserDetail();
			// Each readString consumes the next string in the sequence. If a write were added
			// between userKouiYear and dist_id without a matching read, dist_id would get that
			// value, headPic would get dist_id's value, and every later field would shift by one.
			u.userNick = source.readString();
			u.userKouiYear = source.readString();
			u.dist_id=source.readString();
			u.headPic = source.readString();    
			u.userKouiMouth = source.readString();
			u.prov_id = source.readString();
			u.userMoney = source.readString();
			u.city_id = source.readString();
			u.userCheck = source.readString();
			u.userId = source.readString();
			u.userGains = source.readString();
			u.userKoui = source.readString();
			u.userSex = source.readString();
			u.userPhone = source.readString();
			u.kikiName = source.readString();
			u.babyName = source.readString();
			u.userSurName = source.readString();
			u.oneChangePass = source.readString();
			u.babySex = source.readString();
			u.babyKoui = source.readString();
			u.babyKouiMouth = source.readString();
			u.oneChangeInvitation = source.readString();
			u.playCount = source.readString();
			u.babyKouiYear = source.readString();
			// The two day fields and then the email come last in both directions. Appending any
			// new field after them keeps the existing read order intact.
			u.babyKouiDay = source.readString();
			u.userKouiDay = source.readString();
			u.userEmail = source.readString();
			return u;
		}

		@Override
		public UserDetail[] newArray(int size) {
			// Returns an array of the requested length whose slots are all null, for the caller to
			// fill.
			return new UserDetail[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero says the parcel holds no file descriptors, which matches a class whose fields are
		// all Strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// same order as createFromParcel reads
		p.writeString(userNick);
		p.writeString(userKouiYear);
		p.writeString(dist_id);
		p.writeString(headPic);
		p.writeString(userKouiMouth);
		p.writeString(prov_id);
		p.writeString(userMoney);    
		p.writeString(city_id);      
		p.writeString(userCheck);    
		p.writeString(userId);       
		p.writeString(userGains);    
		p.writeString(userKoui);     
		p.writeString(userSex);      
		p.writeString(userPhone);    
		p.writeString(kikiName);
		p.writeString(babyName);
		p.writeString(userSurName);
		p.writeString(oneChangePass);
		p.writeString(babySex);
		p.writeString(babyKoui);
		p.writeString(babyKouiMouth);
		p.writeString(oneChangeInvitation);
		p.writeString(playCount);
		p.writeString(babyKouiYear);
		p.writeString(babyKouiDay); 
		p.writeString(userKouiDay); 
		p.writeString(userEmail);
	}

	@Override
	public String toString() {
		// Lists fields in its own order, unrelated to the parcel order, and prints unset fields as
		// the text "null". The result contains every field, phone, email and amounts included, and
		// changing it has no effect on serialization.
		return "UserDetail [userSurName=" + userSurName + ", babyName="
				+ babyName + ", oneChangePass=" + oneChangePass
				+ ", userKouiYear=" + userKouiYear + ", userNick=" + userNick
				+ ", babyKouiMouth=" + babyKouiMouth + ", babySex=" + babySex
				+ ", dist_id=" + dist_id + ", babyKoui=" + babyKoui
				+ ", headPic=" + headPic + ", userKouiMouth=" + userKouiMouth
				+ ", prov_id=" + prov_id + ", userMoney=" + userMoney
				+ ", oneChangeInvitation=" + oneChangeInvitation + ", city_id="
				+ city_id + ", playCount=" + playCount + ", kikiName="
				+ kikiName + ", userCheck=" + userCheck + ", userId=" + userId
				+ ", userGains=" + userGains + ", userKoui=" + userKoui
				+ ", userSex=" + userSex + ", babyKouiYear=" + babyKouiYear
				+ ", userPhone=" + userPhone + ", userKouiDay=" + userKouiDay
				+ ", babyKouiDay=" + babyKouiDay + ", userEmail=" + userEmail
				+ "]";
	}

}
