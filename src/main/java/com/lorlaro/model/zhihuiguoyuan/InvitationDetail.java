/*
 * Holds one invitation card as five String fields; no value is parsed or validated here.
 */
package com.lorlaro.model.zhihuiguoyuan;

/**
 * One invitation card. isUsed: "1" unused, "2" used; sendCount is a numeric String.
 */
public class InvitationDetail {

    /**
     * Card id kept as text and never converted here.
     */
    private String invId;
    private String cardNumber;
    private String isUsed;
    private String sendCount;
    /**
     * Time value stored as sent, with no date parsing; formatting is left to the caller.
     */
    private String intime;

    public String getInvId() {
        return invId;
    }

    public void setInvId(String invId) {
        this.invId = invId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getSendCount() {
        return sendCount;
    }

    public void setSendCount(String sendCount) {
        this.sendCount = sendCount;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }
}
