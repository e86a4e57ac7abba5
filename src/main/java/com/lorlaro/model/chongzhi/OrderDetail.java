package com.lorlaro.model.chongzhi;

/**
 * Order created by userRecharge or bookOrder; aliJumpPhone is the payment page URL.
 */
public class OrderDetail {

    private String orderNumber;
    /**
     * Null until set; check it before trying to open the payment page.
     */
    private String aliJumpPhone;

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
