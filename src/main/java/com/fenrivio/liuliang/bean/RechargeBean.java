/*
 * Describes either a top-up package or a past top-up record with one flat set of fields: id,
 * title, price and content for a package, and phone, created_at and state for a record, plus rmb
 * as an amount. Fields a given use does not fill stay null or 0.
 */
package com.fenrivio.liuliang.bean;

/**
 * 充值（流量/话费）套餐与充值记录
 */
public class RechargeBean {

    private int id;//套餐id
    private String phone;//充值号码
    private String title;
    /**
     * price is text while rmb is a double, so arithmetic that mixes them needs price parsed first.
     */
    private String price;//价格
    private String content;//充值项目
    private String created_at;//日期 时间
    private String state;//充值状态
    private double rmb;//提现金额

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getRmb() {
        return rmb;
    }

    public void setRmb(double rmb) {
        this.rmb = rmb;
    }
}
