package com.fenrivio.liuliang.network;

/**
 * Numeric status codes for a request outcome; the values 0, 1 and 2 are distinct so callers can
 * compare by equality.
 */
public class ServiceReturnConstant {

    /**
     * 请求失败 状态
     */
    public static final int REQUEST_FAIL = 0;

    /**
     * 请求 成功 状态
     */
    public static final int REQUEST_SUCCEED = 1;

    /**
     * 未连接到服务器 状态(请校验网络连接)
     */
    public static final int REQUEST_DISCONNECTTOSERVICE = 2;
}
