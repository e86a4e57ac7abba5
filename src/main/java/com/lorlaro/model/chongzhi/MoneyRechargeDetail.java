/*
 * Holds one recharge history line: intime, typeName and umoney, all kept as strings exactly as
 * set, so formatting or numeric use of the time or amount requires parsing first.
 */
package com.lorlaro.model.chongzhi;

/**
 * One line of a recharge history.
 */
public class MoneyRechargeDetail {

    private String intime;
    private String typeName;
    private String umoney;

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUmoney() {
        return umoney;
    }

    public void setUmoney(String umoney) {
        this.umoney = umoney;
    }
}
