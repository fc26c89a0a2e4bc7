/*
 * Holds the four text values a share needs: a title, body text, an icon address and the link to
 * share.
 */
package com.fenrivio.liuliang.bean;

/**
 * 分享信息
 */
public class ShareBean {

    /**
     * All four fields are null until set; nothing here checks that logo_url or share_link are well
     * formed.
     */
    private String title;
    private String content;
    private String logo_url;//分享图标
    private String share_link;//分享链接

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }
}
