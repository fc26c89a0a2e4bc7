/*
 * Models the home screen reply with one class reused at every level. The top object carries msg,
 * balance, version and popup text plus lists of HomeBean items, and each item fills only the
 * fields its list needs, such as icon, title and target for a banner, or price and count data for
 * a task. Fields an object does not use stay null, 0 or false, so a reader must know which list an
 * item came from to pick the meaningful fields.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 首页数据Bean：接口返回、banner/模块/任务/转发/活动列表项、弹窗广告和通知时间共用此类
 */
public class HomeBean {

    private String msg;//为空时表示数据正常
    private String balance;//余额，文本形式
    /**
     * Each list holds items of this same class, so nesting can repeat; each is null until set, and
     * its getter hands back the stored list itself.
     */
    private List<HomeBean> banner;//轮播图
    private List<HomeBean> module;//功能模块
    private List<HomeBean> task_app;//高价任务
    private List<HomeBean> task_forward;//转发文章
    /**
     * Nothing here checks the minimum of three; a shorter list is kept as given, so code reading
     * items 0 to 2 must check the size first.
     */
    private List<HomeBean> event;//活动图片，至少三项：左、上、下
    /**
     * version and popup_ad hold JSON text rather than nested objects, so each needs a separate
     * parse before its fields can be read.
     */
    private String version;//新版本信息（VersionBean的JSON文本），为空表示无更新
    private String popup_ad;//弹窗广告（HomeBean的JSON文本）
    private String popup_novice;//新手弹框图片
    /**
     * Unlike popup_ad, this is a nested HomeBean object, not JSON text; any field it does not set
     * stays null or 0.
     */
    private HomeBean notice_time;//通知时间
    private String notice_task;//任务通知时间
    private String notice_sys;//系统通知时间
    private String icon;//图标/图片地址
    private String icon_mask;//图标角标（gif或png）
    private String title;
    /**
     * target_type decides how target is read, as a web address or as an id; the class stores both
     * as plain strings without checking them.
     */
    private String target_type;//跳转类型
    private String target;//跳转目标：网址或id
    private String cover;//弹窗广告图片
    /**
     * Ids and counts are ints that read 0 when absent, so a real 0 cannot be told apart from a
     * missing value.
     */
    private int app_id;
    private String app_name;
    /**
     * Money values such as total_price, avg_income and balance are kept as text; sums or
     * comparisons need parsing first.
     */
    private String total_price;//任务总价
    private int complete_num;//已完成份数
    private int id;//文章id
    private String avg_income;//平均收益
    private int read_times;//已转发人数
    private boolean activity;//是否活动中

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public List<HomeBean> getBanner() {
        return banner;
    }

    public void setBanner(List<HomeBean> banner) {
        this.banner = banner;
    }

    public List<HomeBean> getModule() {
        return module;
    }

    public void setModule(List<HomeBean> module) {
        this.module = module;
    }

    public List<HomeBean> getTask_app() {
        return task_app;
    }

    public void setTask_app(List<HomeBean> task_app) {
        this.task_app = task_app;
    }

    public List<HomeBean> getTask_forward() {
        return task_forward;
    }

    public void setTask_forward(List<HomeBean> task_forward) {
        this.task_forward = task_forward;
    }

    public List<HomeBean> getEvent() {
        return event;
    }

    public void setEvent(List<HomeBean> event) {
        this.event = event;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPopup_ad() {
        return popup_ad;
    }

    public void setPopup_ad(String popup_ad) {
        this.popup_ad = popup_ad;
    }

    public String getPopup_novice() {
        return popup_novice;
    }

    public void setPopup_novice(String popup_novice) {
        this.popup_novice = popup_novice;
    }

    public HomeBean getNotice_time() {
        return notice_time;
    }

    public void setNotice_time(HomeBean notice_time) {
        this.notice_time = notice_time;
    }

    public String getNotice_task() {
        return notice_task;
    }

    public void setNotice_task(String notice_task) {
        this.notice_task = notice_task;
    }

    public String getNotice_sys() {
        return notice_sys;
    }

    public void setNotice_sys(String notice_sys) {
        this.notice_sys = notice_sys;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_mask() {
        return icon_mask;
    }

    public void setIcon_mask(String icon_mask) {
        this.icon_mask = icon_mask;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvg_income() {
        return avg_income;
    }

    public void setAvg_income(String avg_income) {
        this.avg_income = avg_income;
    }

    public int getRead_times() {
        return read_times;
    }

    public void setRead_times(int read_times) {
        this.read_times = read_times;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }
}
