/*
 * Declares the callbacks for a permission request's outcome: all granted, rationale needed, or
 * denied.
 */
package com.fenrivio.liuliang.permission;

/**
 * 权限申请的回调
 **/
public interface PermissionResultCallBack {
    void onPermissionGranted();

    void onRationalShow(String... permission);

    void onPermissionDenied(String... permission);
}
