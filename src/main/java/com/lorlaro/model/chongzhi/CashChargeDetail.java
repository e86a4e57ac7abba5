/*
 * Holds the rechargeMoney detail: the recharged amount and the user's balance, both as strings, so
 * any arithmetic needs parsing, e.g. new BigDecimal(userMoney).
 */
package com.lorlaro.model.chongzhi;

/**
 * Detail of rechargeMoney.
 */
public class CashChargeDetail {

    private String rechargeMoney;
    private String userMoney;

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }
}
