package com.lordevio.ui.base.annotation

/**
 * Annotation stores layout
 *
 * @param layout Resource ID of layout
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LayoutRes(val layout: Int)
