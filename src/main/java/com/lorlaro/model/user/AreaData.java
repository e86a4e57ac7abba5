/*
 * Wraps the district list loaded from city_area; getAreaList returns the stored list itself, or
 * null if unset.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;
import java.util.List;

/**
 * Content of res/raw/city_area.
 */
public class AreaData implements IData {

    private List<Area> areaList;

    public List<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<Area> areaList) {
        this.areaList = areaList;
    }
}
