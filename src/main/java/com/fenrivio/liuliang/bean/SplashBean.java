/*
 * Describes the launch screen image: a token, a click target address and three image addresses for
 * different screen widths.
 */
package com.fenrivio.liuliang.bean;

/**
 * 启动页图片信息
 */
public class SplashBean {

    private String token;//图片标识，为空表示没有启动图
    private String target_url;//点击跳转地址
    /**
     * The width ranges nest: a 480-wide screen fits byobu1, a 600-wide one falls to byobu2 since
     * 600 is above 480 but at most 720, and anything wider than 720 uses byobu3.
     */
    private String byobu1;//屏宽<=480的图片
    private String byobu2;//屏宽<=720的图片
    private String byobu3;//更大屏幕的图片

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getByobu1() {
        return byobu1;
    }

    public void setByobu1(String byobu1) {
        this.byobu1 = byobu1;
    }

    public String getByobu2() {
        return byobu2;
    }

    public void setByobu2(String byobu2) {
        this.byobu2 = byobu2;
    }

    public String getByobu3() {
        return byobu3;
    }

    public void setByobu3(String byobu3) {
        this.byobu3 = byobu3;
    }
}
