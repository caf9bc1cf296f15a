package com.lordevio.ui.base.annotation

/**
 * Marks a screen that leaves the activity's action bar as it is. Kept at runtime so reflection can
 * detect it; it carries no values.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class KeepActionBar
