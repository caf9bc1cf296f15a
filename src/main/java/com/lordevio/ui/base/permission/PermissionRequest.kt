/*
 * Pairs a permission type with the action to run once it is granted and a closable flag; equality
 * compares all three, so remove and retainAll on the helper's queue match requests by value.
 */
package com.lordevio.ui.base.permission

import android.app.Activity
import android.content.Context

class PermissionRequest(
        val type: PermissionType,
        val proceed: () -> Unit,
        val isClosable: Boolean
) {
    private val permissions = type.permissions
    val requestCode = type.requestCode

    /**
     * Needs every permission of the type to be granted, whereas hasRationale is true if any single
     * permission should show a rationale.
     */
    fun hasPermissions(context: Context) = permissions.areGranted(context)

    fun hasRationale(activity: Activity) = permissions.shouldShowRationaleAny(activity)

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            (other is PermissionRequest)
            && type == other.type
            && proceed == other.proceed
            && isClosable == other.isClosable -> true
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + proceed.hashCode()
        result = 31 * result + (if (isClosable) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PermissionRequest(type=$type, callback=$proceed, isClosable=$isClosable)"
    }
}
