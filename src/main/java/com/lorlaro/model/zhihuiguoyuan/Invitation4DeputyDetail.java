/*
 * Single-value detail of an inviteInput reply; inviteGains is kept as an unparsed String.
 */
package com.lorlaro.model.zhihuiguoyuan;

/**
 * Detail of inviteInput.
 */
public class Invitation4DeputyDetail {

    private String inviteGains;

    public String getInviteGains() {
        return inviteGains;
    }

    public void setInviteGains(String inviteGains) {
        this.inviteGains = inviteGains;
    }
}
