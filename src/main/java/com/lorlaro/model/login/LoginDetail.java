/*
 * Holds the logged-in user's account, profile and VIP fields, all strings except the VIP period
 * bounds, which are long seconds. Values are stored exactly as set and nothing is derived between
 * them.
 */
package com.lorlaro.model.login;

/**
 * The logged-in user. vipStatus: "0" expired, "1" VIP, "2" none; vipStime and vipEtime
 * are seconds.
 */
public class LoginDetail {

    private String userId;
    /**
     * Stored and returned as given, with no transformation in this class.
     */
    private String userPass;
    private String kikiName;
    private String userNick;
    private String userPhone;
    private String headPic;
    /**
     * userGains, todaySigning and the oneChange fields are kept as strings, so any numeric or
     * yes/no reading of them needs parsing or string comparison.
     */
    private String userGains;
    private String todaySigning;
    private String oneChangePass;
    private String oneChangeInvitation;
    /**
     * Compare with equals: for example "1".equals(vipStatus) is true only for an active VIP, and
     * false for "0", "2" or null.
     */
    private String vipStatus;
    /**
     * Both bounds are long seconds defaulting to 0 when unset, so 0 also means missing; convert
     * with vipEtime * 1000 for millisecond APIs, e.g. 1,500 becomes 1,500,000.
     */
    private long vipStime;
    private long vipEtime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getKikiName() {
        return kikiName;
    }

    public void setKikiName(String kikiName) {
        this.kikiName = kikiName;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getUserGains() {
        return userGains;
    }

    public void setUserGains(String userGains) {
        this.userGains = userGains;
    }

    public String getTodaySigning() {
        return todaySigning;
    }

    public void setTodaySigning(String todaySigning) {
        this.todaySigning = todaySigning;
    }

    public String getOneChangePass() {
        return oneChangePass;
    }

    public void setOneChangePass(String oneChangePass) {
        this.oneChangePass = oneChangePass;
    }

    public String getOneChangeInvitation() {
        return oneChangeInvitation;
    }

    public void setOneChangeInvitation(String oneChangeInvitation) {
        this.oneChangeInvitation = oneChangeInvitation;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public long getVipStime() {
        return vipStime;
    }

    public void setVipStime(long vipStime) {
        this.vipStime = vipStime;
    }

    public long getVipEtime() {
        return vipEtime;
    }

    public void setVipEtime(long vipEtime) {
        this.vipEtime = vipEtime;
    }
}
