/*
 * Models a response with a success flag, a message and a data payload. The payload carries a list
 * of goods items, a share block and a third_party string. Every class is a plain holder with
 * getters and setters and no checks, so unset fields read as null, false or 0.0. The three nested
 * classes are inner classes, not static ones, so code that builds them by hand needs an enclosing
 * CouponBean, as in bean.new CouponBeanItem().
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

public class CouponBean {

    /**
     * False until it is set; callers read it through isState.
     */
    private boolean state;
    private String msg;
    /**
     * Null until it is set, so check it before reaching items or share.
     */
    private CouponBeanInfo data;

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

    public CouponBeanInfo getData() {
        return data;
    }

    public void setData(CouponBeanInfo data) {
        this.data = data;
    }

    public class CouponBeanInfo{

        /**
         * The list reference is stored and returned as it is, without a copy, and may be null.
         */
        private List<CouponBeanItem> items;
        private CouponBeanShare share;
        private String third_party;


        public List<CouponBeanItem> getItems() {
            return items;
        }

        public void setItems(List<CouponBeanItem> items) {
            this.items = items;
        }

        public String getThird_party() {
            return third_party;
        }

        public void setThird_party(String third_party) {
            this.third_party = third_party;
        }

        public CouponBeanShare getShare() {
            return share;
        }

        public void setShare(CouponBeanShare share) {
            this.share = share;
        }
    }

    public class CouponBeanItem{
        private String goods_name;
        private String goods_img;
        /**
         * Discount is a string while price and original are doubles, so any sum or comparison must
         * parse it first.
         */
        private String discount;
        private String detail_link;
        private String coupon_link;
        /**
         * Doubles read 0.0 when they were never set, which cannot be told apart from a real zero
         * price.
         */
        private double price;
        private double original;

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

        public double getOriginal() {
            return original;
        }

        public void setOriginal(double original) {
            this.original = original;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    /**
     * Holds a logo, a title and one share URL per target; each getter returns null until its
     * setter has run.
     */
    public class CouponBeanShare{
        private String share_logo;
        private String share_title;
        private String shareUrl_weixin;
        private String shareUrl_wxFriend;
        private String shareUrl_QQ;
        private String shareUrl_QZone;
        private String shareUrl_sinaWeibo;

        public String getShareUrl_weixin() {
            return shareUrl_weixin;
        }

        public void setShareUrl_weixin(String shareUrl_weixin) {
            this.shareUrl_weixin = shareUrl_weixin;
        }

        public String getShareUrl_wxFriend() {
            return shareUrl_wxFriend;
        }

        public void setShareUrl_wxFriend(String shareUrl_wxFriend) {
            this.shareUrl_wxFriend = shareUrl_wxFriend;
        }

        public String getShareUrl_QQ() {
            return shareUrl_QQ;
        }

        public void setShareUrl_QQ(String shareUrl_QQ) {
            this.shareUrl_QQ = shareUrl_QQ;
        }

        public String getShareUrl_QZone() {
            return shareUrl_QZone;
        }

        public void setShareUrl_QZone(String shareUrl_QZone) {
            this.shareUrl_QZone = shareUrl_QZone;
        }

        public String getShareUrl_sinaWeibo() {
            return shareUrl_sinaWeibo;
        }

        public void setShareUrl_sinaWeibo(String shareUrl_sinaWeibo) {
            this.shareUrl_sinaWeibo = shareUrl_sinaWeibo;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_logo() {
            return share_logo;
        }

        public void setShare_logo(String share_logo) {
            this.share_logo = share_logo;
        }
    }
}
