/*
 * Holds the edition switches: the current editor mode and the flags derived from it decide whether
 * ads, Pro features and the Pro banner appear. Every is*Mode check calls currentMode, so that one
 * method sets the edition for all of them.
 */
package app.log

import com.lordevio.ui.App
import com.lordevio.ui.base.billing.PurchaseManager

object CollageConfig {

    enum class EditorMode(val label: String) {
        WORLD("world"),
        CHINA("china"),
        SLOW("vivi"),
        REVERSE("reverse"),
        FAST("fast"),
        STOP("stop"),
        MUSIC("music"),
        COLLAGE("collage")
    }

    /**
     * Finds the entry whose label is "collage", so it returns COLLAGE; WORLD is returned only when
     * no label matches.
     */
    fun currentMode(): EditorMode {
        return EditorMode.values().find { it.label == "collage" } ?: EditorMode.WORLD
    }

    /**
     * Ads show only outside the China edition, without granted purchase access and outside
     * Espresso tests; JvmName gives Java callers the name getShowAds.
     */
    @JvmName("getShowAds")
    fun showAds() = !isChinaMode() && !PurchaseManager.isAccessGranted(App.getBillingManager()) && !isRunningTest

    @JvmName("getHasProFeatures")
    fun hasProFeatures() = (isWorldMode() || isAnyEffectMode()) && !isRunningTest

    fun isChinaMode() = currentMode() == EditorMode.CHINA

    fun isDebugMode() = false

    /**
     * The Pro banner of the settings screen: shown in editions that sell Pro.
     */
    fun isBannerEnabled() = hasProFeatures()

    fun getAppName() = "CollageApp"

    fun isCollageMode() = currentMode() == EditorMode.COLLAGE

    fun isWorldMode() = currentMode() == EditorMode.WORLD

    fun isFastMode() = currentMode() == EditorMode.FAST

    fun isMusicMode() = currentMode() == EditorMode.MUSIC

    fun isAnyEffectMode() = isSlowMode() || isReverseMode() || isStopMotionMode() || isFastMode() || isMusicMode() || isCollageMode()

    fun isReverseMode() = currentMode() == EditorMode.REVERSE

    fun isSlowMode() = currentMode() == EditorMode.SLOW

    fun isStopMotionMode() = currentMode() == EditorMode.STOP

    /**
     * Treats the run as a test when the Espresso class is on the classpath; this is evaluated
     * once, on first access.
     */
    val isRunningTest by lazy {
        try {
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
