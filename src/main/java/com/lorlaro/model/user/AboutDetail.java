/*
 * Holds the aboutUs detail as a single content string, null until set.
 */
package com.lorlaro.model.user;

/**
 * Detail of aboutUs.
 */
public class AboutDetail {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
