package com.lorlaro.model.book;

import java.io.Serializable;

/**
 * A device a book was read on; deviceName is the device UUID string.
 */
public class BookUserDeviceDetail implements Serializable {

    /**
     * A fixed value keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String deviceName;

    public BookUserDeviceDetail(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
