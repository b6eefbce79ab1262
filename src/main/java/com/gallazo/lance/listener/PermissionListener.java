/*
 * Permission result callback: onGranted carries no data, and onDenied carries the list of denied
 * permission strings.
 */
package com.gallazo.lance.listener;

import java.util.List;

//权限申请回调接口
public interface PermissionListener {
    void onGranted();
    void onDenied(List<String> deniedPermission);
}
