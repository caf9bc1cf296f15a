/*
 * Abstracts the prompt that PermissionHelper drives: a rationale with positive and negative
 * callbacks, a prompt to open settings, dismissal, and a dismiss listener.
 */
package com.lordevio.ui.base.permission

interface PermissionDialog {
    fun showRequest(permissionRequest: PermissionRequest, onPositive: (PermissionRequest) -> Unit, onNegative: (PermissionRequest) -> Unit)
    fun showWithSettings(permissionRequest: PermissionRequest, onSettings: () -> Unit, onDismiss: (PermissionRequest) -> Unit)
    fun dismiss()
    fun setDismissListener(listener: ((PermissionRequest) -> Unit)?)
}
