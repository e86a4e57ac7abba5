package com.lorlaro.model.user;

import com.lorlaro.model.IData;

/**
 * A province from res/raw/province. Every field is a String, like City.
 */
public class Province implements IData {

    /**
     * id is a String, so compare ids with equals rather than by numeric value.
     */
    private String id;
    private String ProvinceName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }
}
