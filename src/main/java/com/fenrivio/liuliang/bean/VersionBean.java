/*
 * Describes an available new version: notes, a download address and a flag for forced update.
 */
package com.fenrivio.liuliang.bean;

/**
 * 新版本信息
 */
public class VersionBean {

    private String description;//更新说明
    private String url;//下载地址
    private boolean is_forcibly;//是否强制更新

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The getter is named is_forcibly like the field, while the setter is setIs_forcibly; the flag
     * reads false when never set.
     */
    public boolean is_forcibly() {
        return is_forcibly;
    }

    public void setIs_forcibly(boolean is_forcibly) {
        this.is_forcibly = is_forcibly;
    }
}
