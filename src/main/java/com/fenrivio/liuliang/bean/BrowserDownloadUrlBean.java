/*
 * Holds two download URL strings, each with a plain getter and setter and no checks.
 */
package com.fenrivio.liuliang.bean;

public class BrowserDownloadUrlBean {
    private String qq_url,uc_url;

    public String getQq_url() {
        return qq_url;
    }

    public void setQq_url(String qq_url) {
        this.qq_url = qq_url;
    }

    public String getUc_url() {
        return uc_url;
    }

    public void setUc_url(String uc_url) {
        this.uc_url = uc_url;
    }
}
