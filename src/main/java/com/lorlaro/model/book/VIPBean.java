/*
 * Describes one VIP offer from payPageList with a typeId and an imgPath, both plain strings that
 * stay null until set.
 */
package com.lorlaro.model.book;

/**
 * One VIP offer of payPageList.
 */
public class VIPBean {

    private String typeId;
    private String imgPath;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
