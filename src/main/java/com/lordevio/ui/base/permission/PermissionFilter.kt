/*
 * Splits requests by their current grant state: each request that is already granted runs its
 * proceed action at once, and only the ungranted ones are returned, in order.
 */
package com.lordevio.ui.base.permission

import android.content.Context

fun List<PermissionRequest>.filterUngranted(context: Context): List<PermissionRequest> {
    val requiredRequests = arrayListOf<PermissionRequest>()
    forEach {
        val hasPermission = it.hasPermissions(context)
        if (hasPermission) {
            it.proceed()
        }
        if (!hasPermission) {
            requiredRequests.add(it)
        }
    }
    return requiredRequests
}
