package com.lordevio.ui.base.annotation

/**
 * Defines menu to use with feature
 *
 * @param menu Resource ID of menu
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class MenuRes(val menu: Int)
