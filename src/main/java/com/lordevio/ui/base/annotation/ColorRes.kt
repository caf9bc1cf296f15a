package com.lordevio.ui.base.annotation

/**
 * Annotation stores color
 *
 * @param color Resource ID of color
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ColorRes(val color: Int)
