/*
 * Holds the province list read from res/raw/province as one IData value; the list is stored and
 * returned as given, null included.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;
import java.util.List;

/**
 * Content of res/raw/province.
 */
public class ProvinceData implements IData {

    private List<Province> provinceList;

    public List<Province> getProvinceList() {
        return provinceList;
    }

    public void setProvinceList(List<Province> provinceList) {
        this.provinceList = provinceList;
    }
}
