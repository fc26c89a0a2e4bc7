/*
 * Describes one row of the past-goods list: type selects a date header, a pair of goods, or an end
 * marker, and the other fields carry that row's content.
 */
package com.fenrivio.liuliang.bean;

/**
 * 往期商品列表的一行（多布局）
 */
public class CouponHistoryRecyclerBean {

    /**
     * Defaults to 0, so a row whose type is never set reads as a date row.
     */
    private int type;//0日期，1两个商品，2没有更多
    private String date;//期数标题
    /**
     * Holds a CouponHistoryItemDetail object, which is an inner class of CouponHistoryBean, so
     * each item belongs to an enclosing CouponHistoryBean.
     */
    private CouponHistoryBean.CouponHistoryItemDetail itemLeft;//左边商品
    private CouponHistoryBean.CouponHistoryItemDetail itemRight;//右边商品，可为null

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public CouponHistoryBean.CouponHistoryItemDetail getItemLeft() {
        return itemLeft;
    }

    public void setItemLeft(CouponHistoryBean.CouponHistoryItemDetail itemLeft) {
        this.itemLeft = itemLeft;
    }

    public CouponHistoryBean.CouponHistoryItemDetail getItemRight() {
        return itemRight;
    }

    public void setItemRight(CouponHistoryBean.CouponHistoryItemDetail itemRight) {
        this.itemRight = itemRight;
    }
}
