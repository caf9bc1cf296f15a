/*
 * Reports whether a back press was handled; by default it reports false.
 */
package com.lordevio.ui.router

interface BackHandler {

    fun onBackPressed(): Boolean = false
}
