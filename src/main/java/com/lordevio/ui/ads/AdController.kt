/*
 * Ad lifecycle contract for the app; getController always returns the single
 * InterstitialAdController object, so every caller shares its state.
 */
package com.lordevio.ui.ads

import android.app.Activity
import android.app.Application

interface AdController {

    fun whenPrepared(onPrepared: (AdController) -> Unit)

    fun init(app: Application)

    fun initialize(activity: Activity)

    fun release()

    fun onPause(activity: Activity)

    fun onResume(activity: Activity)

    fun showInterstitial()

    companion object {
        fun getController(): AdController = InterstitialAdController
    }
}
