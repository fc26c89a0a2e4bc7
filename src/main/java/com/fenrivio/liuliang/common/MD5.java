/*
 * Builds the seconds time stamp and the MD5 signature that the request code appends to server
 * URLs.
 */
package com.fenrivio.liuliang.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：时间戳与用户ID的MD5摘要
 */
public class MD5 {

    /**
     * 当前时间戳（秒）
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 签名：MD5(用户ID + 时间戳)，小写十六进制
     */
    public static String sign(int deviceId, String timeStamp) {
        // int plus String concatenates as text, so device 42 with time stamp "100" hashes the
        // string "42100"; a device id of 0 still takes part as "0".
        return md5(deviceId + timeStamp);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps negative bytes into 0 to 255, so %02x always gives two
                // digits and the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
