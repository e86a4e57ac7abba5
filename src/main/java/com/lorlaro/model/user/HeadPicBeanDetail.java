package com.lorlaro.model.user;

/**
 * Detail of the head picture upload.
 */
public class HeadPicBeanDetail {

    /**
     * This is null until setHeadPic is called, and no default picture is given here.
     */
    private String headPic;

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
