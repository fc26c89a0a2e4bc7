/*
 * Holds one reply listing the articles to forward under a theme: a state flag, a message and a
 * list of Data entries. Each entry describes one article with its reward text, remaining shares
 * and two flags for activity and for whether it was already forwarded.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 主题下的转发文章列表
 */
public class ForwardBean2 {

    private boolean state;
    private String msg;
    /**
     * Null until setData is called; getData hands back this same list object, so edits made
     * through it change the bean.
     */
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * 转发文章
     */
    public class Data {

        /**
         * Data is a non-static inner class, so building one directly needs an enclosing
         * ForwardBean2, written as outer.new Data().
         */
        private int id;//文章id
        private String title;
        private String icon;
        /**
         * The total reward is kept as text, not a number, so sums or comparisons need parsing
         * first; leave is an int and reads 0 when never set.
         */
        private String total_price;//总奖励
        private int leave;//剩余份数
        private boolean activity;//是否活动中
        private boolean forwarded;//是否已转发

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public int getLeave() {
            return leave;
        }

        public void setLeave(int leave) {
            this.leave = leave;
        }

        public boolean isActivity() {
            return activity;
        }

        public void setActivity(boolean activity) {
            this.activity = activity;
        }

        public boolean isForwarded() {
            return forwarded;
        }

        public void setForwarded(boolean forwarded) {
            this.forwarded = forwarded;
        }
    }
}
