/*
 * Reads the network operator name from the system TelephonyManager, and returns an empty string
 * when the service or the name is not available.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息
 */
public class PhoneInfo {

    private TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 运营商名称，如"中国移动"；没有时返回""
     */
    public String getProvidersName() {
        if (telephonyManager == null) {
            return "";
        }
        String name = telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
