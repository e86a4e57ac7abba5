/*
 * Holds one district record: its id, DistrictName and CID linking it to a City, all strings.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;

/**
 * A district from res/raw/city_area; CID is the id of its City.
 */
public class Area implements IData {

    private String id;
    /**
     * The setters assign these capitalised fields without this, since their parameters differ in
     * case.
     */
    private String DistrictName;
    private String CID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String cID) {
        CID = cID;
    }
}
