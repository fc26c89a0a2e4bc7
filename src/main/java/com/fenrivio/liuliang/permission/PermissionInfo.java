/*
 * Holds one permission name, set in the constructor and only read back afterwards.
 */
package com.fenrivio.liuliang.permission;

/**
 * 一条权限的名称，如android.permission.CAMERA
 */
public class PermissionInfo {

    private String name;

    public PermissionInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
