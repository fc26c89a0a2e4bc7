/*
 * Holds one sign-in record's fields and can also carry a list of further SignInBean records, so
 * the type nests inside itself.
 */
package com.fenrivio.liuliang.bean;

import java.util.List;

public class SignInBean {

    private int device_id;
    private String sign_date;
    private String gift;
    private String create_time;
    private float daily_sign_get;
    /**
     * Each element of this list may hold its own list, so code that walks it recursively must stop
     * on null or empty lists. The getter returns the stored list, not a copy.
     */
    private List<SignInBean> list;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getSign_date() {
        return sign_date;
    }

    public void setSign_date(String sign_date) {
        this.sign_date = sign_date;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public float getDaily_sign_get() {
        return daily_sign_get;
    }

    public void setDaily_sign_get(float daily_sign_get) {
        this.daily_sign_get = daily_sign_get;
    }

    public List<SignInBean> getList() {
        return list;
    }

    public void setList(List<SignInBean> list) {
        this.list = list;
    }
}
