/*
 * Holds one task step: its title and the step's reward, both as text and null until set.
 */
package com.fenrivio.liuliang.bean;

/**
 * 任务步骤
 */
public class TaskInfo {

    private String title;
    private String price;//步骤奖励

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
