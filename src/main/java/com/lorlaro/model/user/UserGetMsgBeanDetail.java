package com.lorlaro.model.user;

/**
 * Detail of sendSMS: the verification code.
 */
public class UserGetMsgBeanDetail {

    private String ppass;

    public String getPpass() {
        return ppass;
    }

    public void setPpass(String ppass) {
        this.ppass = ppass;
    }
}
