/*
 * Wraps the list of City records as one field; getCityList returns that same list, or null before
 * setCityList runs.
 */
package com.lorlaro.model.user;

import com.lorlaro.model.IData;
import java.util.List;

/**
 * Content of res/raw/city.
 */
public class CityData implements IData {

    private List<City> cityList;

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}
