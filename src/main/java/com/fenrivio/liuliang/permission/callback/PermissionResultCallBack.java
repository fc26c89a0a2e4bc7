/*
 * Permission result callback whose granted case comes both bare and with names, plus rationale and
 * denial.
 */
package com.fenrivio.liuliang.permission.callback;

public interface PermissionResultCallBack {

    void onPermissionGranted();

    void onPermissionGranted(String... grantedPermissions);

    void onRationalShow(String... rationalPermissions);

    void onPermissionDenied(String... deniedPermissions);

}
