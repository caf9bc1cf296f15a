/*
 * Builds every SKU group from the editor mode that CollageConfig reports while this object
 * initializes. In WORLD and CHINA modes the pro, monthly and yearly groups are literal multi-SKU
 * sets; in every other mode they come from ProductCatalog. inAppSkus and subsSkus flatten these
 * groups, together with the InApps of filters, packs and frames, into de-duplicated lists that
 * BillingManager queries by type. createInApp, used here for watermarkSku and filterGrayscale,
 * returns defaultPro itself in effect mode, so those products then share the pro SKUs.
 */
package com.lordevio.ui.base.billing

import app.log.CollageConfig
import app.log.CollageConfig.EditorMode
import com.lordevio.core.items.Filter
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.Frame
import com.lordevio.core.items.ItemPack
import com.lordevio.core.items.PackItem

object BillingSkus {

    /**
     * Must stay above every createInApp call, because createInApp returns this value in effect
     * mode and a property read before its initializer runs is still null.
     */
    val defaultPro = selectProSet()
    val watermarkSku = createInApp("watermark", "watermark_test_1", "watermark_test_2")

    val monthlySubs = selectMonthlySet()
    val yearlySubs = selectYearlySet()
    private val filterGrayscale = createInApp("filter_grayscale")

    /**
     * Built on first read. The set collapses duplicates: in effect mode watermarkSku is
     * defaultPro, so its SKUs are added only once.
     */
    val inAppSkus: List<String> by lazy {
        mutableSetOf<String>().apply {
            addItemsSkus(Filter.values())
            addHoldersSkus(FilterPack.values())
            addHoldersSkus(FontPack.values())
            addItemsSkus(Frame.values())
            addSku(defaultPro)
            addSku(watermarkSku)
        }.toList()
    }

    /**
     * Kept apart from inAppSkus because BillingManager queries it with type SUBS.
     */
    val subsSkus: List<String> by lazy {
        mutableSetOf<String>().apply {
            addSku(monthlySubs)
            addSku(yearlySubs)
        }.toList()
    }

    private fun MutableSet<String>.addSku(app: InApp) = addAll(app.skus)

    /**
     * Items and packs whose inApp is null add nothing.
     */
    private fun <T : PackItem> MutableSet<String>.addItemsSkus(items: Array<T>) {
        items.forEach { it.inApp?.let { addAll(it.skus) } }
    }

    private fun <T : ItemPack<*>> MutableSet<String>.addHoldersSkus(items: Array<T>) {
        items.forEach { it.inApp?.let { addAll(it.skus) } }
    }

    /**
     * WORLD and CHINA share one six-SKU set. Every other mode gets a single-SKU set, for which
     * selectSku can only return that one SKU.
     */
    private fun selectProSet() = when (CollageConfig.currentMode()) {
        EditorMode.WORLD,
        EditorMode.CHINA -> InApp(
                "lordevio_pro_temporary",
                "lordevio_pro_set1_forever",
                "lordevio_pro_set2_forever",
                "lordevio_pro",
                "lordevio_pro_test_1",
                "lordevio_pro_test_2"
        )
        EditorMode.SLOW -> ProductCatalog.lordevioPro
        EditorMode.REVERSE -> ProductCatalog.reversePro
        EditorMode.FAST -> ProductCatalog.fastPro
        EditorMode.STOP -> ProductCatalog.stopPro
        EditorMode.MUSIC -> ProductCatalog.musicPro
        EditorMode.COLLAGE -> ProductCatalog.collagePro
    }

    private fun selectMonthlySet() = when (CollageConfig.currentMode()) {
        EditorMode.WORLD,
        EditorMode.CHINA -> InApp("lordevio_pro_subscription_1month", "lordevio_pro_set1_month", "lordevio_pro_set2_month")
        EditorMode.SLOW -> ProductCatalog.slowMonthly
        EditorMode.REVERSE -> ProductCatalog.reverseMonthly
        EditorMode.FAST -> ProductCatalog.fastMonthly
        EditorMode.STOP -> ProductCatalog.stopMonthly
        EditorMode.MUSIC -> ProductCatalog.musicMonthly
        EditorMode.COLLAGE -> ProductCatalog.collageMonthly
    }

    private fun selectYearlySet() = when (CollageConfig.currentMode()) {
        EditorMode.WORLD,
        EditorMode.CHINA -> InApp("lordevio_pro_subscription_1year", "lordevio_pro_set1_year", "lordevio_pro_set2_year")
        EditorMode.SLOW -> ProductCatalog.slowYearly
        EditorMode.REVERSE -> ProductCatalog.reverseYearly
        EditorMode.FAST -> ProductCatalog.fastYearly
        EditorMode.STOP -> ProductCatalog.stopYearly
        EditorMode.MUSIC -> ProductCatalog.musicYearly
        EditorMode.COLLAGE -> ProductCatalog.collageYearly
    }

    // In the single-effect modes every in-app is covered by the pro set.
    fun createInApp(vararg skus: String): InApp {
        // In effect mode the arguments are ignored. For example, createInApp("filter_grayscale")
        // yields the defaultPro instance, so selectSku treats it as the pro set.
        return if (!CollageConfig.isAnyEffectMode()) {
            InApp(*skus)
        } else {
            BillingSkus.defaultPro
        }
    }

}
