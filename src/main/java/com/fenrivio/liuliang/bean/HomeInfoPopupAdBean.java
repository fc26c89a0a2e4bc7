package com.fenrivio.liuliang.bean;

/**
 * 首页弹窗广告
 */
public class HomeInfoPopupAdBean {

}
