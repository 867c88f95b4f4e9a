/*
 * Declares what a caller receives about permissions: a plain grant, a granted list, or a denied
 * list.
 */
package com.seltedor.utils.permission;

import java.util.List;

public interface PermissionCallBack {

    void doSomeGranted();
    void doSomeGranted(List<String> grantedPermission);
    void doSomeDenied(List<String> deniedPermission);

}
