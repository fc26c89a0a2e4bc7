/*
 * Carries three lists of filter options for the forward list as the instance fields sort, type and
 * time, next to three static lists of the same kind shared by every user of the class.
 */
package com.fenrivio.liuliang.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发列表的下拉筛选项
 */
public class SpinnerBean {

    /**
     * 下拉框当前内容，界面共用。静态字段不参与Gson解析，解析后由调用方清空再填入。
     */
    public static List<String> task_type_list = new ArrayList<String>();//任务状态
    public static List<String> article_type_list = new ArrayList<String>();//文章类型
    public static List<String> publish_time_list = new ArrayList<String>();//发布时间

    /**
     * These instance lists are separate objects from the static lists; filling one never updates
     * the other, and sort pairs with task_type_list despite the different names.
     */
    private List<String> sort;//任务状态
    private List<String> type;//文章类型
    private List<String> time;//发布时间

    public List<String> getSort() {
        return sort;
    }

    public void setSort(List<String> sort) {
        this.sort = sort;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public List<String> getTime() {
        return time;
    }

    public void setTime(List<String> time) {
        this.time = time;
    }
}
