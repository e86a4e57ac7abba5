/*
 * Holds one city record: id, name, PID and zip code, all as Strings, with none of the status
 * fields the reply classes carry.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

public class City implements IData {

    private String id;
    private String CityName;
    private String PID;
    private String ZipCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public String getPID() {
        return PID;
    }

    /**
     * The setter takes pID while the field is PID, so the assignment reaches the field without
     * this.
     */
    public void setPID(String pID) {
        PID = pID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }
}
