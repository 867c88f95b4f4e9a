/*
 * Declares how permission results are reported: a plain grant, a granted list, or a denied list.
 */
package com.seltedor.utils.permission;

import java.util.List;

public interface PermissionListener {

    void onGranted();
    void onGranted(List<String> grantedPermission);
    void onDenied(List<String> deniedPermission);

}
