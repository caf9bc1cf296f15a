package com.lordevio.ui.base.annotation

/**
 * Marks a screen that shows the back button. Kept at runtime so reflection can detect it; it
 * carries no values.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class BackButton
