/*
 * Lets any BaseFragment queue a permission request on its permissionHelper, either closable or
 * not, with an action that runs once the permission is granted.
 */
package com.lordevio.ui.base.permission

import com.lordevio.ui.base.BaseFragment

fun BaseFragment.requestCancelablePermission(type: PermissionType, action: () -> Unit) {
    permissionHelper.requestCancelable(type, action)
}

fun BaseFragment.requestNecessaryPermission(type: PermissionType, action: () -> Unit) {
    permissionHelper.requestNecessary(type, action)
}
