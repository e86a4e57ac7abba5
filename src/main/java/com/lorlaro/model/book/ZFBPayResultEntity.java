/*
 * Holds the orderStatus detail: a status string and the VIP start and end in seconds.
 */
package com.lorlaro.model.book;

/**
 * Detail of orderStatus. status "2" means paid; vipStime and vipEtime are seconds.
 */
public class ZFBPayResultEntity {

    /**
     * Compare with "2".equals(status) so that a null status counts as unpaid instead of throwing.
     */
    private String status;
    private long vipStime;
    private long vipEtime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
