package app.core

import android.app.Activity
import com.lordevio.ui.ads.AdController

/**
 * Per-activity start-up that screens run before setting their content: sets up the ad SDK and
 * the interstitial ad unit for the activity (App only sets the consent flags).
 */
object ActivityInitializer {
    fun initialize(activity: Activity) {
        AdController.getController().initialize(activity)
    }
}
