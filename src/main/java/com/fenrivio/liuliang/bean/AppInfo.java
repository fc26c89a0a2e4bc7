/*
 * Carries one app task's display text, progress counters and limits, sample screenshots, step list
 * and monitor record, each through a plain getter and setter. Until set, numbers are 0, available
 * is false, and strings, lists and the monitor are null.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 高价任务（应用）信息
 */
public class AppInfo {

    private int app_id;
    private String app_name;
    /**
     * Held as text, so no size arithmetic is done on it here.
     */
    private String app_size;//应用大小
    private String icon;
    private String details;//任务说明
    private String download_url;//下载地址
    /**
     * A string, so type checks are string comparisons against values such as normal and
     * screenshot.
     */
    private String ad_type;//任务类型：normal普通任务，screenshot截图任务
    private String status_desc;//状态说明（按钮文字）
    private String taskTips;//做任务按钮文字
    /**
     * Kept as text, like the size, so it is shown as given and never summed.
     */
    private String total_price;//任务总价
    private int complete_num;//已完成份数
    /**
     * Defaults to 0 when unset, which reads the same as a task with no uses left.
     */
    private int leave;//剩余次数
    /**
     * Per-task screenshot limit; 0 when unset.
     */
    private int max_pic_num;//最多上传截图数
    /**
     * Defaults to false, so an entry that never sets it reads as not available.
     */
    private boolean available;//任务是否可做
    /**
     * May be null when unset; readers should check before iterating.
     */
    private List<String> pic;//截图示例
    private List<TaskInfo> task;//任务步骤
    private MonitorInfo monitor;//监控的应用

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public String getTaskTips() {
        return taskTips;
    }

    public void setTaskTips(String taskTips) {
        this.taskTips = taskTips;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public int getComplete_num() {
        return complete_num;
    }

    public void setComplete_num(int complete_num) {
        this.complete_num = complete_num;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getMax_pic_num() {
        return max_pic_num;
    }

    public void setMax_pic_num(int max_pic_num) {
        this.max_pic_num = max_pic_num;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<String> getPic() {
        return pic;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through getPic.
     */
    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public List<TaskInfo> getTask() {
        return task;
    }

    public void setTask(List<TaskInfo> task) {
        this.task = task;
    }

    public MonitorInfo getMonitor() {
        return monitor;
    }

    public void setMonitor(MonitorInfo monitor) {
        this.monitor = monitor;
    }
}
