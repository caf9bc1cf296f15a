/*
 * Defines each permission group the helper can ask for: its dialog texts, the permissions asked
 * together, and the request code matched in onRequestPermissionsResult.
 */
package com.lordevio.ui.base.permission

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import androidx.annotation.StringRes
import photo.and.video.collage.R

/**
 * settingsButtonRes defaults to the shared open-settings label, and none of the three entries
 * overrides it.
 */
enum class PermissionType (
        @StringRes
        val titleRes: Int,

        @StringRes
        val rationaleRes: Int,

        @StringRes
        val buttonRes: Int,

        @StringRes
        val settingsButtonRes: Int = R.string.no_permission_screen_open_settings_button,

        val permissions: Array<String>,

        val requestCode: Int
) {
    /**
     * The request codes 1040, 1041 and 1042 are all different, so a result can be matched back to
     * its type.
     */
    Storage(
            titleRes = R.string.permissions_denied_write_external,
            rationaleRes = R.string.permissions_denied_write_external_rationale,
            buttonRes = R.string.enable_access_button,
            permissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE),
            requestCode = 1040
    ),
    /**
     * Camera also includes both storage permissions, so it counts as granted only when storage is
     * granted as well.
     */
    Camera(
            titleRes = R.string.camera_access,
            rationaleRes = R.string.permissions_denied_camera_rationale,
            buttonRes = R.string.enable_access_button,
            permissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA),
            requestCode = 1041
    ),
    /**
     * Microphone pairs write-storage with audio recording and does not include read-storage.
     */
    Microphone(
            titleRes = R.string.microphone_access,
            rationaleRes = R.string.permissions_denied_microphone_rationale,
            buttonRes = R.string.enable_access_button,
            permissions = arrayOf(WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO),
            requestCode = 1042
    )
}
