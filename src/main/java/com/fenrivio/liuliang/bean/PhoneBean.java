/*
 * Holds a single text field with a phone number's carrier or region; it is null until set.
 */
package com.fenrivio.liuliang.bean;

/**
 * 手机号归属信息
 */
public class PhoneBean {

    private String carrier;//运营商/归属地

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
