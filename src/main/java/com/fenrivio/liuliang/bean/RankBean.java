/*
 * One class serves as the whole ranking reply and as each row: the top object fills userNum,
 * total, my_ranking and the user list, while each row fills id and balance, leaving the rest at 0
 * or null.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

/**
 * 好友排行：整体返回和每一行共用此类
 */
public class RankBean {

    private int userNum;//好友人数
    /**
     * Stored as a double, while each row's balance is a String, so comparing the two needs a
     * conversion.
     */
    private double total;//好友总收益
    private int my_ranking;//我的排名
    private List<RankBean> user;//排行列表
    private int id;//好友id
    private String balance;//好友余额

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getMy_ranking() {
        return my_ranking;
    }

    public void setMy_ranking(int my_ranking) {
        this.my_ranking = my_ranking;
    }

    public List<RankBean> getUser() {
        return user;
    }

    public void setUser(List<RankBean> user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
