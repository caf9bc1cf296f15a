/*
 * Fixed single-SKU groups that BillingSkus picks in every mode other than WORLD and CHINA. In SLOW
 * mode lordevioPro serves as the pro group beside the slow subscriptions. With one SKU each,
 * selectSku always returns that SKU.
 */
package com.lordevio.ui.base.billing

object ProductCatalog {
	val lordevioPro = InApp("lordevio_pro")

	val slowMonthly = InApp("slowmo_subscription_1month")
	val slowYearly = InApp("slowmo_subscription_1year")

	val fastPro = InApp("fastmo_pro")
	val fastMonthly = InApp("fastmo_subscription_1month")
	val fastYearly = InApp("fastmo_subscription_1year")

	val reversePro = InApp("reverse_pro")
	val reverseMonthly = InApp("reverse_subscription_1month")
	val reverseYearly = InApp("reverse_subscription_1year")
	val stopPro = InApp("stopmo_pro")
	val stopMonthly = InApp("stopmo_subscription_1month")
	val stopYearly = InApp("stopmo_subscription_1year")

	val musicPro = InApp("music_pro")
	val musicMonthly = InApp("music_subscription_1month")
	val musicYearly = InApp("music_subscription_1year")

	val collagePro = InApp("collage_pro")
	val collageMonthly = InApp("collage_subscription_1month")
	val collageYearly = InApp("collage_subscription_1year")
}
