package com.lorlaro.model.market;

/**
 * Channel id and partner read from the config.properties asset.
 */
public class MarketInfo {

    /**
     * id is sent as operId with payPagePay, but only when the market info itself is not null.
     */
    private String id;
    private String partner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }
}
