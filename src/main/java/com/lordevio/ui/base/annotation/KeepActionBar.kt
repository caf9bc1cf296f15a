package com.lordevio.ui.base.annotation

/**
 * Kept at runtime so reflection can detect it; it carries no values.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Tagged
