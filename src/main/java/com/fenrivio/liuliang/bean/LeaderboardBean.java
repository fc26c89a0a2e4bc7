/*
 * Wraps a boolean state and a msg string around a nested Data object. Data holds the current
 * device's rank, a list of read counts, the ranked rows and a display string. Data and its three
 * row types are non-static inner classes, so building them by hand takes outer.new Data() and then
 * data.new ListDetail() and so on. All members are plain getter and setter holders with no logic.
 */
package com.fenrivio.liuliang.bean;

import java.util.ArrayList;

/**
 * 兼职文章排行榜
 */
public class LeaderboardBean {

    /**
     * state is a primitive boolean, so it reads false when never set, which cannot be told apart
     * from an explicit false.
     */
    private boolean state;
    private String msg;
    private Data data;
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
    public Data getData() {
        return data;
    }
    public void setData(Data data) {
        this.data = data;
    }
    /**
     * Data's fields have no access modifier, so classes in this package can read them directly as
     * well as through the getters.
     */
    public class Data {
        /**
         * 用户当前的排行
         */
        DeviceRank device_rank;
        /**
         * 前三名的阅读量
         */
        ArrayList<DeviceReadTimes> device_read_times;
        /**
         * 数据排行榜
         */
        ArrayList<ListDetail> list_detail;
        /***
         * 提示信息
         */
        String show_reward;


        public String getShow_reward() {
            return show_reward;
        }

        public void setShow_reward(String show_reward) {
            this.show_reward = show_reward;
        }

        /**
         * The lists are typed as ArrayList rather than List, so the setters accept only an
         * ArrayList. The getters return the stored list itself, not a copy.
         */
        public  ArrayList<ListDetail> getList_detail() {
            return list_detail;
        }
        public  void setList_detail( ArrayList<ListDetail> list_detail) {
            this.list_detail = list_detail;
        }
        public  ArrayList<DeviceReadTimes> getDevice_read_times() {
            return device_read_times;
        }
        public  void setDevice_read_times( ArrayList<DeviceReadTimes> device_read_times) {
            this.device_read_times = device_read_times;
        }
        public DeviceRank getDevice_rank() {
            return device_rank;
        }
        public void setDevice_rank(DeviceRank device_rank) {
            this.device_rank = device_rank;
        }
        /**
         * 用户排行的内部类
         */
        public  class DeviceRank {
            /**
             * The rank is held as a String, unlike id, so it is never compared numerically here.
             * Its name repeats Data's device_rank field but with a different type.
             */
            private String device_rank;
            private int id;
            public String getDevice_rank() {
                return device_rank;
            }
            public void setDevice_rank(String device_rank) {
                this.device_rank = device_rank;
            }
            public int getId() {
                return id;
            }
            public void setId(int id) {
                this.id = id;
            }
        }
        /**
         * 前几名参与数据的内部类
         */
        public  class DeviceReadTimes {
            /**
             * Each entry wraps one count as a String, so the caller has to turn it into a number.
             */
            private String device_read_times;
            public String getDevice_read_times() {
                return device_read_times;
            }
            public void setDevice_read_times(String device_read_times) {
                this.device_read_times = device_read_times;
            }
        }
        /**
         * 排行榜数据的内部类
         */
        public  class ListDetail {
            /**
             * device_id and share_article are ints, while read_times and list_awards are strings.
             * Nothing here converts between them or checks that the rows are sorted.
             */
            private int device_id;
            private String read_times;
            private String headimg_url;
            private String list_awards;
            private int share_article;
            public int getDevice_id() {
                return device_id;
            }
            public void setDevice_id(int device_id) {
                this.device_id = device_id;
            }
            public String getRead_times() {
                return read_times;
            }
            public void setRead_times(String read_times) {
                this.read_times = read_times;
            }
            public String getHeadimg_url() {
                return headimg_url;
            }
            public void setHeadimg_url(String headimg_url) {
                this.headimg_url = headimg_url;
            }
            public String getList_awards() {
                return list_awards;
            }
            public void setList_awards(String list_awards) {
                this.list_awards = list_awards;
            }
            public int getShare_article() {
                return share_article;
            }
            public void setShare_article(int share_article) {
                this.share_article = share_article;
            }
        }
    }
}
