/*
 * Turns user actions and screen changes into named analytics events sent through MyTracker. Each
 * public method picks an event name and builds string parameters, often from the `value` or
 * lowercased `name` of a nested enum. It then calls one of the private `track` overloads at the
 * bottom, which hand the event to `MyTracker.trackEvent`. The object holds no fields, so calls
 * need no set order. `PackSource` and `ProSource` also store themselves in a `Bundle` by ordinal,
 * so a source chosen on one screen can be read back on another.
 */
package com.lordevio.ui.base.analytics

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import com.lordevio.core.items.PackItem
import com.lordevio.core.items.Sticker
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.collage.enums.BackgroundTexture
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.watermark.WatermarkBetterDialog
import com.lordevio.ui.dialog.watermark.WatermarkCloseDialog
import com.lordevio.ui.edit.player.property.SpeedMode
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionFragment
import com.lordevio.ui.stopmo.StopMotionGalleryFragment
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.v3.main.MainNavHostFragment
import com.lordevio.v3.settings.SettingsFragment
import com.lordevio.v3.store.StoreFragment
import com.my.tracker.MyTracker
import app.util.toLowerEnglish
import photo.and.video.collage.R
import java.util.Locale

@Suppress("unused")
object Tracker {

    fun clear() {
    }

    fun newVideo() = track("new video")

    /**
     * The `when` matches on the runtime type of `screen`, and a `null` result sends nothing. That
     * covers unlisted types, and `SpeedFragment` projects whose action has no mapping. For
     * example, a `SpeedFragment` whose project type is `Action.Merge` sends "open" with name
     * "slow+fast".
     */
    fun openScreen(screen: Any) {
        when (screen) {
            is SettingsFragment -> "settings"
            is GalleryFragment -> "gallery"
            is MainNavHostFragment -> "main screen"
            is CutFragment -> "trim"
            is SpeedFragment -> when (screen.project!!.type) {
                Action.Fast -> "fast"
                Action.Slow -> "slow"
                Action.SlowFast,
                Action.StopMotion,
                Action.Merge -> "slow+fast"
                else -> null
            }
            is ToolsFragment -> "multiscreen"
            is StopMotionFragment -> "stop"
            is StopMotionGalleryFragment -> "stop gallery"
            is StoreFragment -> "store"
            is QualityDialog -> "quality"
            is CompletedFragment -> "share"
            is WatermarkCloseDialog -> "watermark close button"
            is WatermarkBetterDialog -> "watermark even better without"
            else -> null
        }?.let { name -> track("open", "name" to name) }
    }

    @Keep
    enum class Length(val begin: Long, val end: Long) {
        NONE(0, 0),
        SHORT(0, 20_000),
        MEDIUM(21_000, 119_000),
        LONG(120_000, Long.MAX_VALUE)
    }

    fun getVideo(source: Source, duration: Long) {
        // Non-positive durations skip the loop and report "none". For example, 20_000 gives
        // "short", 60_000 gives "medium", 20_500 matches no range and stays "none", and 500_000
        // gives "long".
        var length = Length.NONE
        if (0 < duration) {
            // The last matching range wins
            Length.values().forEach {
                if (it.begin <= duration && duration <= it.end) length = it
            }
        }
        track(
            "get video",
            "source" to source.name.toLowerEnglish(),
            "length" to length.name.toLowerEnglish()
        )
    }

    /**
     * Reads an ordinal stored under "filter_source", with -1 meaning it is absent. An ordinal
     * outside `Filter.values()` throws `ArrayIndexOutOfBoundsException`.
     */
    fun filterFromBundle(bundle: Bundle?): Filter? {
        if (bundle == null) return null
        val ordinal = bundle.getInt("filter_source", -1).takeIf { it != -1 } ?: return null
        return Filter.values()[ordinal]
    }

    fun chooseEffect(type: Action) = track("choose effect", "name" to type.name.toLowerEnglish())

    fun sessionStart() = track("session start")

    fun completeEffect(type: Action) {
        // `Action.None` sends nothing. Unlike `chooseEffect`, the type is sent as the raw enum
        // name without lowercasing.
        if (type != Action.None) track("complete", "type" to type.name)
    }

    fun saveToGallery() = track("save to gallery")

    fun shareTo(to: ShareTarget) = track("share", "name" to to.value)

    fun shareCloseTap() = track("share close button")

    fun copyHashtags() = track("copy hashtags")

    fun privacyPolicyAgree() = track("privacy policy agree")

    fun launchFirstTime() = track("launch first time")

    fun watermarkFromWhere(source: WatermarkSource?) {
        // A `null` source sends nothing.
        source?.let { track("09. watermark [from where, buy]", "name" to it.value) }
    }

    enum class WatermarkSource(val value: String) {
        WATERMARK_CLOSE("close wm"),
        WATERMARK_EVEN_BETTER("without wm even better")
    }

    fun watermarkCloseTap(button: WatermarkButton) =
        track("07. watermark [close wm tap, buy]", "name" to button.value)

    fun watermarkEvenBetterTap(button: WatermarkButton) =
        track("08. watermark [even better without wm, buy]", "name" to button.value)

    /**
     * The price id is read from `App.priceInfo()` on every call, so it reflects the pricing at the
     * moment of the tap. The same pattern is used by every other purchase event below.
     */
    fun buyLordevioPro(type: SubscriptionPeriod) = track(
        "06. pro [buy lordevio pro]",
        "name" to type.value,
        "price_id" to App.priceInfo().priceId
    )

    fun qualityChoice(quality: String) = track("quality", "type" to quality)

    fun rateStars(stars: Int) {
        // Ratings outside 1..5 are dropped silently. Valid ones go out as the "rate" event with
        // type "1" to "5", alongside "later" and "never".
        if (1 <= stars && stars <= 5) rateTrack(stars.toString())
    }

    fun rateLater() = rateTrack("later")

    fun rateNever() = rateTrack("never")

    fun buyFilterPack(source: Filter) = track(
        "02. pack [multiscreen buy pack]",
        "name" to source.name,
        "price_id" to App.priceInfo().priceId
    )

    fun multiscreenMusicTap() = track("multiscreen music tap")

    fun localeNotificationOpen() = track("locale notification open")

    fun localeNotificationSend() = track("locale notification send")

    fun settingsTap(item: SettingsItem) = track("settings", "name" to item.value)

    fun multiscreenTextTap() = track("multiscreen text tap")

    fun buyPack(from: PackSource) = track(
        "01. pack [buy pack]",
        "name" to from.value,
        "price_id" to App.priceInfo().priceId
    )

    fun buyPro(proSource: ProSource) = track(
        "03. pro [buy pro]",
        "name" to proSource.value,
        "price_id" to App.priceInfo().priceId
    )

    fun openProScreen(source: ProSource) =
        track("open pro screen", "name" to source.value)

    /**
     * The pack id is sent as a decimal string, and "type" is always "default".
     */
    fun purchaseStorePack(id: Int) {
        track(
            "STORE_PACK_PURCHASE",
            "id" to id.toString(), "type" to "default", "price_id" to App.priceInfo().priceId
        )
    }

    fun viewStorePack(id: Int) {
        track(
            "STORE_PACK_VIEW",
            "id" to id.toString(), "type" to "default", "price_id" to App.priceInfo().priceId
        )
    }

    fun collageDone() = track("collage_done")

    fun storeOpen(from: StoreOpenFrom) = track(
        "store_open",
        "name" to from.value
    )

    /**
     * The default sends name "premium". An explicit `null` suppresses the event.
     */
    fun storeMainOpen(name: String? = "premium") {
        name?.let { track("store_main_open", "name" to name) }
    }

    fun storePackOpen(name: String?) {
        name?.let { track("store_pack_open", "name" to name) }
    }

    fun storeSectionOpen(index: Int) {
        // Index 0 maps to filters and 1 to fonts. Any other index, such as a third tab, sends
        // nothing.
        when (index) {
            0 -> StoreSection.FILTERS
            1 -> StoreSection.FONTS
            else -> null
        }?.let { track("store_sections_open", "name" to it.value) }
    }

    fun tapCollageImage(image: CollageImage) =
            track("collage_image_tap", "index" to image.index.toString())

    /**
     * The enum name is lowercased and each underscore becomes a space. A constant named like
     * `FOO_BAR` would be sent as "foo bar".
     */
    fun applyCollageOption(option: CollageOption) =
            track("collage_background_apply", "type" to option.name.toLowerCase(Locale.ENGLISH).replace('_', ' ', true))

    fun tapCollageOption(option: CollageOption) {
        track("collage_background_tap", "type" to option.name.toLowerCase(Locale.ENGLISH).replace('_', ' ', true))
    }

    fun tapCollageGradient(gradient: BackgroundTexture) {
        // The index is the 1-based ordinal, so the first texture constant is sent as "1".
        track("collage_gradient_tap", "index" to (gradient.ordinal + 1).toString())
    }

    fun collageOptionsTap(view: View) {
        // Only the three collage option views send an event. Clicks from any other view id are
        // ignored.
        when (view.id) {
            R.id.collageLayout -> track("collage_options", "type" to "layout")
            R.id.collageFilters -> track("collage_options", "type" to "filters")
            R.id.collageBackground -> track("collage_options", "type" to "background")
        }
    }

    fun buyProPacksMultiscreen(packName: String) = track(
        "04.2 pro [buy pro, packs, multiscreen]",
        "name" to packName,
        "price_id" to App.priceInfo().priceId
    )

    fun buyProPacksMain(packName: String) = track(
        "04.1 pro [buy pro, packs, main]",
        "name" to packName,
        "type" to "default", "price_id" to App.priceInfo().priceId
    )

    fun buyProPacks(packName: String) = track(
        "04. pro [buy pro, packs]",
        "name" to packName,
        "type" to "default", "price_id" to App.priceInfo().priceId
    )

    /**
     * A `null` filter is sent as the literal string "null" instead of being skipped.
     */
    fun buyFilterPacks(filter: Filter?) = track(
        "05. pro [multiscreen buy packs]",
        "name" to (filter?.name ?: "null"),
        "price_id" to App.priceInfo().priceId
    )

    fun applyCollageBackground(background: CollageBackground) {
        // Image backgrounds report their own `index`, while textures report a 1-based ordinal,
        // matching `tapCollageGradient`. Backgrounds of any other type send nothing.
        when (val bg = background.background) {
            is CollageImage -> track("collage_image_apply", "index" to bg.index.toString())
            is BackgroundTexture -> {
                track("collage_gradient_apply", "index" to (bg.ordinal + 1).toString())
            }
        }
    }

    /**
     * Counts only `Image` and `Video` items, and items of other types are ignored. For example, 2
     * images and 1 video send "collage_count_photo_video" with count "3", then "collage_type" with
     * "photo+video". An empty list sends nothing.
     */
    fun trackCollageMedia(items: List<MediaItem>) {
        val images = items.count { it.type == MediaType.Image }
        val videos = items.count { it.type == MediaType.Video }
        when {
            images > 0 && videos == 0 -> {
                track("collage_count_photo", "count" to images.toString())
                track("collage_type", "type" to "photo")
            }
            images == 0 && videos > 0 -> {
                track("collage_count_video", "count" to videos.toString())
                track("collage_type", "type" to "video")
            }
            images > 0 && videos > 0 -> {
                track("collage_count_photo_video", "count" to (videos + images).toString())
                track("collage_type", "type" to "photo+video")
            }
        }
    }

    /**
     * The flag is inverted for the event. Using the whole video reports apply "no", meaning no
     * trim was applied.
     */
    fun trimApply(usedWhole: Boolean) = track("trim", "apply" to if (usedWhole) "no" else "yes")

    fun trackSpeedEffects(list: List<SpeedProperty>?) {
        if (list == null) return
        // One "effects slow speed" event goes out per property, whatever its mode. A list with
        // exactly one property also gets the per-fragment event from `trackSpeedEffect`.
        list.forEach { track("effects slow speed", "speed" to it.speed.toString()) }
        if (list.size == 1) trackSpeedEffect(list[0])
    }

    /**
     * Any key other than `SpeedMode.Slow` reports as fast. "all video" needs exact float equality
     * with 0f and 1f, so something like 0.0001f reports "partially".
     */
    private fun trackSpeedEffect(property: SpeedProperty) = track(
        if (property.key == SpeedMode.Slow) "effects slow fragment" else "effects fast fragment",
        "type" to (if (property.start == 0f && property.end == 1f) "all video" else "partially")
    )

    /**
     * Bundles store the ordinal, not the value string. Reordering or inserting constants changes
     * what an existing bundle decodes to.
     */
    enum class PackSource(val value: String) {
        MAIN("main"), MULTISCREEN("multiscreen"), MULTISCREEN_MINI_STORE("multiscreenStore");

        fun toBundle() = Bundle().also { writeToBundle(it) }

        fun writeToBundle(bundle: Bundle) {
            bundle.putInt("pack_source", ordinal)
        }

        companion object {
            /**
             * -1 marks a missing key and gives `null`. A stored ordinal beyond the constant count
             * throws `ArrayIndexOutOfBoundsException`.
             */
            fun fromBundle(bundle: Bundle?): PackSource? {
                if (bundle == null) return null
                val ordinal = bundle.getInt("pack_source", -1).takeIf { it != -1 } ?: return null
                return values()[ordinal]
            }
        }
    }

    enum class StoreOpenFrom(val value: String) { SEE_MORE("see_more"), TAP_BAR("tab_bar") }

    enum class StoreSection(val value: String) { FILTERS("filters"), FONTS("fonts") }

    enum class ShareTarget(val value: String) {
        FACEBOOK("share"), INSTAGRAM("instagram"), YOUTUBE("youtube"), MORE("more")
    }

    enum class MusicLibrary(val value: String) { RECOMMENDED("recommended"), USER("user") }

    enum class ProSource(val value: String) {
        SHARE("share"),
        GALLERY("gallery"),
        MAIN_PRO_CARD("main pro card"),
        LOCALE_NOTIFICATION("locale notification"),
        SETTINGS("settings"),
        COLLAGE_GRADIENTS("collage_gradients"),
        COLLAGE_IMAGES("collage_images"),
        MAIN_PACKS("main packs"),
        EFFECTS("multiscreen effects"),
        WATERMARK_CLOSE("watermark close"),
        WATERMARK_EVEN_BETTER("watermark even better");

        fun toBundle() = Bundle().also { writeToBundle(it) }

        fun writeToBundle(bundle: Bundle) {
            bundle.putInt("pro_source", ordinal)
        }

        /**
         * Adds the pack name under "pack" next to the ordinal. `fromBundle` reads only the
         * ordinal, so the pack string must be read separately.
         */
        fun toBundleWithPack(packName: String) = toBundle().apply {
            putString("pack", packName)
        }

        companion object {
            /**
             * Same decoding rule as `PackSource.fromBundle`: -1 or no bundle gives `null`, and an
             * out-of-range ordinal throws.
             */
            fun fromBundle(bundle: Bundle?): ProSource? {
                if (bundle == null) return null
                val ordinal = bundle.getInt("pro_source", -1).takeIf { it != -1 } ?: return null
                return values()[ordinal]
            }
        }
    }

    enum class SubscriptionPeriod(val value: String) { MONTH("month"), YEAR("year"), FOREVER("forever") }

    enum class WatermarkButton(val value: String) { REMOVE_WATERMARK("remove watermark"), BUY_PRO("buy pro") }

    enum class SettingsItem(val value: String) {
        INSTAGRAM("social_instagram"),
        VK("social_vk"),
        FACEBOOK("social_facebook"),
        CONTACT_US("contact us"),
        PRIVACY("privacy policy"),
        SHARE("share the app"),
        CONTROL_PRO("change plan"),
        CONTROL_SUB("subscription control")
    }

    private fun rateTrack(type: String) = track("rate", "type" to type)

    /**
     * Sends one event per entry in each collection, so applying three filters sends three
     * "multiscreen filters apply" events. Filters and frames report `key.name` and stickers report
     * `key.description`. Music and text events carry no parameters and only count occurrences.
     */
    fun applyMultiscreenTools(data: ToolsProcessingData) {
        data.filters.forEach {
            track("multiscreen filters apply", "name" to it.key.name)
        }
        data.frames.forEach {
            track("multiscreen frames apply", "name" to it.key.name)
        }
        data.stickers.forEach {
            track("multiscreen stickers apply", "name" to it.key.description)
        }
        data.tracks.forEach {
            track("multiscreen music apply")
        }
        data.texts.forEach {
            track("multiscreen text apply")
        }
        // Always sent last, even when every collection is empty. A locked state reports sound
        // "off".
        track("multiscreen sound", "sound" to (if (data.locked) "off" else "on"))
    }

    fun multiscreenItemTap(item: PackItem) {
        // Only `Filter`, `Frame` and `Sticker` items are reported. Other `PackItem` types send
        // nothing.
        when (item) {
            is Filter -> track("multiscreen filters tap", "name" to item.name)
            is Frame -> track("multiscreen frames tap", "name" to item.name)
            is Sticker -> track("multiscreen stickers tap", "name" to item.description)
        }
    }

    fun trackMusicEntry(entry: AudioTrack) {
        // Cached tracks count as the user's library, and all others as recommended. A non-null
        // `path` then sends a second event with the path as the tab name.
        if (entry.cached) {
            trackMusicLibrary(MusicLibrary.USER)
        } else {
            trackMusicLibrary(MusicLibrary.RECOMMENDED)
        }
        entry.path?.let { trackMusicCollection(it) }
    }

    fun trackMusicLibrary(library: MusicLibrary) =
        track("multiscreen music packs genre", "name" to library.value)

    fun trackMusicCollection(collectionName: String) =
        track("multiscreen music tab", "name" to collectionName)

    private fun track(name: String) {
        MyTracker.trackEvent(name)
    }

    /**
     * The pairs become a map through `mapOf`, so if two pairs share a key, the later one wins.
     */
    private fun track(name: String, vararg params: kotlin.Pair<String, String>) {
        MyTracker.trackEvent(name, mapOf(*params))
    }

    @Keep
    enum class Source {
        CAMERA, GALLERY
    }
}
