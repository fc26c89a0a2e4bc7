/*
 * Models a response for past coupon goods. A state flag and a message wrap one issue, which has a
 * title and a list of goods. Each item carries a name, an image, discount text, two links, and a
 * coupon price and an original price. The nested classes are inner, not static, so each instance
 * belongs to an enclosing CouponHistoryBean.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 往期优惠券商品
 */
public class CouponHistoryBean {

    /**
     * Defaults to false, so a response without this value reads as a failure.
     */
    private boolean state;
    private String msg;
    /**
     * Null until set; getData can return null even when state is true if nothing was assigned.
     */
    private CouponHistoryInfo data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CouponHistoryInfo getData() {
        return data;
    }

    public void setData(CouponHistoryInfo data) {
        this.data = data;
    }

    /**
     * 一期的商品
     */
    public class CouponHistoryInfo {

        private String issue_title;//期数标题
        /**
         * May be null or empty; readers should check before building rows from it.
         */
        private List<CouponHistoryItemDetail> items;

        public String getIssue_title() {
            return issue_title;
        }

        public void setIssue_title(String issue_title) {
            this.issue_title = issue_title;
        }

        public List<CouponHistoryItemDetail> getItems() {
            return items;
        }

        public void setItems(List<CouponHistoryItemDetail> items) {
            this.items = items;
        }
    }

    /**
     * 商品
     */
    public class CouponHistoryItemDetail {

        private String goods_name;
        private String goods_img;
        private String discount;//优惠券文字
        private String detail_link;//商品详情链接
        private String coupon_link;//领券链接
        /**
         * Stored as double, so decimal prices such as 0.1 are not exact and need rounding when
         * shown.
         */
        private double price;//券后价
        private double original;//原价

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getGoods_img() {
            return goods_img;
        }

        public void setGoods_img(String goods_img) {
            this.goods_img = goods_img;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getDetail_link() {
            return detail_link;
        }

        public void setDetail_link(String detail_link) {
            this.detail_link = detail_link;
        }

        public String getCoupon_link() {
            return coupon_link;
        }

        public void setCoupon_link(String coupon_link) {
            this.coupon_link = coupon_link;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getOriginal() {
            return original;
        }

        public void setOriginal(double original) {
            this.original = original;
        }
    }
}
