/*
 * Carries one monitored app's display name and package name, and is Serializable with a fixed
 * version id so it can travel as a serialized extra.
 */
package com.fenrivio.liuliang.bean;

import java.io.Serializable;

/**
 * 做任务时监控的应用，传给TaskService
 */
public class MonitorInfo implements Serializable {

    /**
     * Kept at 1; a change here makes older serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String app_name;
    private String process_name;//包名

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getProcess_name() {
        return process_name;
    }

    public void setProcess_name(String process_name) {
        this.process_name = process_name;
    }
}
