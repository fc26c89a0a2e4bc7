/*
 * Application subclass that stores itself in a static field and sets up the image loader on start;
 * it also holds a task list and a current task detail that one screen sets and another reads, as
 * plain unsynchronized fields.
 */
package com.fenrivio.liuliang.common;

import android.app.Application;

import com.fenrivio.liuliang.bean.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 应用：全局实例、图片加载初始化，以及任务列表与当前任务详情的共享
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;

    /** 首页或高价列表的任务，任务详情页按位置读取 */
    private List<AppInfo> appinfo_list;
    /** 当前任务详情，上传截图页读取 */
    private AppInfo app_detail;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null before the application's onCreate has run.
        instance = this;
        // Initializes the Universal Image Loader singleton with its default configuration once per
        // process, before any activity starts.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public List<AppInfo> getAppinfo_list() {
        return appinfo_list;
    }

    public void setAppinfo_list(List<AppInfo> appinfo_list) {
        this.appinfo_list = appinfo_list;
    }

    public AppInfo getApp_detail() {
        return app_detail;
    }

    public void setApp_detail(AppInfo app_detail) {
        this.app_detail = app_detail;
    }
}
