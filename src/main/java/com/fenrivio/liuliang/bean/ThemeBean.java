/*
 * Holds the list of article themes, each a ResBean with an int id and a name; ResBean is a
 * non-static inner class, so constructing one directly needs an enclosing ThemeBean.
 */
package com.fenrivio.liuliang.bean;

import java.util.ArrayList;

/**
 * 文章主题列表
 */
public class ThemeBean {

    private ArrayList<ResBean> data;

    public ArrayList<ResBean> getData() {
        return data;
    }

    public void setData(ArrayList<ResBean> data) {
        this.data = data;
    }

    /**
     * 主题
     */
    public class ResBean {

        private int id;//主题id
        private String theme;//主题名称

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }
    }
}
