/*
 * Has the same shape as LeaderboardBean: a boolean state and a msg string around an inner Data
 * that holds a DeviceRank, a list of DeviceReadTimes, a list of ListDetail rows and a display
 * string, all as plain getter and setter holders. Its ListDetail has no list_awards field. Each
 * nested type here is distinct from the same-named type in LeaderboardBean, so an object of one
 * cannot be assigned to the other.
 */
package com.fenrivio.liuliang.bean;

import java.util.ArrayList;

/**
 * No common supertype or conversion links this class with LeaderboardBean, so a change to one
 * leaves the other untouched.
 */
public class LeaderboardBean2 {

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
     * A non-static inner class: creating it needs an existing LeaderboardBean2, and its nested row
     * classes in turn need a Data instance.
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
         * The getters hand back the stored ArrayList itself, so edits to the returned list change
         * this object's data.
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
             * The rank is a String beside an int id, and no numeric parsing happens here.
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
             * Unlike LeaderboardBean's ListDetail, this type has no list_awards field, so it has
             * no place to hold award text for a row.
             */
            private int device_id;
            private String read_times;
            private String headimg_url;
            /**
             * share_article is a primitive int and reads 0 when never set.
             */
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
            public int getShare_article() {
                return share_article;
            }
            public void setShare_article(int share_article) {
                this.share_article = share_article;
            }
        }
    }

}
