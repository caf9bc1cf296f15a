package com.lordevio.ui.base.annotation

/**
 * Annotation stores title.
 *
 * @param title Resource ID of title
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class TitleRes(val title: Int)
