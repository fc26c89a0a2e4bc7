/*
 * Wraps the reply for one packet's detail page: state and msg plus a Datas object with an ad page
 * address, an ad id and the packet's position, all as strings. Datas is a non-static inner class,
 * so creating one directly needs an enclosing instance.
 */
package com.fenrivio.liuliang.bean;

/**
 * 红包详情（广告页）
 */
public class RedPackageDetailBean {

    private boolean state;
    private String msg;
    private Datas data;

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

    public Datas getData() {
        return data;
    }

    public void setData(Datas data) {
        this.data = data;
    }

    /**
     * 红包详情数据
     */
    public class Datas {

        private String filler_url;//广告页网址
        private String filler_id;//广告id
        /**
         * Kept as a String, unlike the int position in RedPackageBean.RedPackageInfo.
         */
        private String position;//红包位置

        public String getFiller_url() {
            return filler_url;
        }

        public void setFiller_url(String filler_url) {
            this.filler_url = filler_url;
        }

        public String getFiller_id() {
            return filler_id;
        }

        public void setFiller_id(String filler_id) {
            this.filler_id = filler_id;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }
    }
}
