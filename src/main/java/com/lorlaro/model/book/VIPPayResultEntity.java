/*
 * Holds the payPagePay detail: VIP status and period bounds, plus the order number and the
 * aliJumpPhone value returned with the order.
 */
package com.lorlaro.model.book;

/**
 * Detail of payPagePay. vipStime and vipEtime are seconds.
 */
public class VIPPayResultEntity {

    private String vipStatus;
    /**
     * Seconds as a long, defaulting to 0 when never set; for Date or System.currentTimeMillis()
     * multiply by 1000, so 1,700 seconds becomes 1,700,000 milliseconds.
     */
    private long vipStime;
    private long vipEtime;
    private String orderNumber;
    private String aliJumpPhone;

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

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAliJumpPhone() {
        return aliJumpPhone;
    }

    public void setAliJumpPhone(String aliJumpPhone) {
        this.aliJumpPhone = aliJumpPhone;
    }
}
