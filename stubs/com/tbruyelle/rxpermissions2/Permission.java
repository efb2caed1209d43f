// Stand-in for RxPermissions' Permission: b is granted, c is should-show-rationale.
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final boolean b;
    public final boolean c;

    Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }
}
