/*
 * Receives a permission request's outcome as three PermissionInfo lists: granted, rationale-needed
 * and denied.
 */
package com.fenrivio.liuliang.permission.callback;

import com.fenrivio.liuliang.permission.PermissionInfo;

import java.util.List;

public interface PermissionOriginResultCallBack {

    void onResult(List<PermissionInfo> grated, List<PermissionInfo> rational, List<PermissionInfo> denied);

}
