/*
 * Holds the sign-in result as two Strings: the user's gains and today's signing value, both null
 * until set.
 */
package com.lorlaro.model.user;

public class SigninDetail {

    private String userGains;
    private String todaySigning;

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


}
