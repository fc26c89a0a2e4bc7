/*
 * Holds the reply to claiming a leaderboard reward: a state flag, a message, and the reward as
 * plain text rather than a nested object.
 */
package com.fenrivio.liuliang.bean;

/**
 * 排行榜领奖结果
 */
public class RewardBean {

    private boolean state;
    private String msg;
    private String data;//奖励内容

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
