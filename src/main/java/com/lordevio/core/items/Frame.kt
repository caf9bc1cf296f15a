/*
 * Lists the photo frames offered as pack items, each with a preview drawable and three asset file
 * names, one per output orientation. Callers pick a file name with src or get a resolved asset
 * path with pathByRatio. Availability is checked against the purchase manager using the frame's
 * optional in-app product.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.core.ffmpeg.entity.Orientation
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import media.core.assets.util.AssetPaths
import photo.and.video.collage.R

@Keep
enum class Frame(
        override val title: String,
        val previewRes: Int,
        val src: String,
        val srcVert: String,
        val srcSquare: String,
        override val inApp: InApp? = null
) : PackItem {
    /**
     * Original uses empty file names for every orientation and, like the next six constants, takes
     * the default null inApp.
     */
    Original("None", R.drawable.normal, "", "", ""),
    Red("Red", R.drawable.mini_frame_red, "frame_red.png", "frame_red_vert.png", "frame_red_square.png"),
    Food("Food", R.drawable.mini_frame_food, "frame_food.png", "frame_food_vert.png", "frame_food_square.png"),
    Kodak("Kodak", R.drawable.mini_frame_kodak, "frame_kodak.png", "frame_kodak_vert.png", "frame_kodak_square.png"),
    Triangle("Triangle", R.drawable.mini_frame_triangle, "frame_triangle.png", "frame_triangle_vert.png", "frame_triangle_square.png"),
    WeAreYoung("We Are Young", R.drawable.mini_frame_young, "frame_young.png", "frame_young_vert.png", "frame_young_square.png"),
    BluePaint("Blue Paint", R.drawable.mini_frame_bluepaint, "frame_bluepaint.png", "frame_bluepaint_vert.png", "frame_bluepaint_square.png"),
    /**
     * From Rainbow on, each frame carries an in-app product. The SKU need not match the file
     * names, as Winter's frame_hellowinter shows.
     */
    Rainbow("Rainbow", R.drawable.mini_frame_rainbow, "frame_rainbow.png", "frame_rainbow_vert.png", "frame_rainbow_square.png", BillingSkus.createInApp("frame_rainbow")),
    Glitch("Glitch", R.drawable.mini_frame_glitch, "frame_glitch.png", "frame_glitch_vert.png", "frame_glitch_square.png", BillingSkus.createInApp("frame_glitch")),
    Clock("Clock", R.drawable.mini_frame_digitalclock, "frame_digitalclock.png", "frame_digitalclock_vert.png", "frame_digitalclock_square.png", BillingSkus.createInApp("frame_digitalclock")),
    Stars("Stars", R.drawable.mini_frame_goldenstars, "frame_goldenstars.png", "frame_goldenstars_vert.png", "frame_goldenstars_square.png", BillingSkus.createInApp("frame_goldenstars")),
    Rec("Rec", R.drawable.mini_frame_rec, "frame_rec.png", "frame_rec_vert.png", "frame_rec_square.png", BillingSkus.createInApp("frame_rec")),
    RedPaint("Red Paint", R.drawable.mini_frame_redpaint, "frame_redpaint.png", "frame_redpaint_vert.png", "frame_redpaint_square.png", BillingSkus.createInApp("frame_redpaint")),
    Dollar("Dollar", R.drawable.mini_frame_dollar, "frame_dollar.png", "frame_dollar_vert.png", "frame_dollar_square.png", BillingSkus.createInApp("frame_dollar")),
    Winter("Winter", R.drawable.mini_frame_winter, "frame_winter.png", "frame_winter_vert.png", "frame_winter_square.png", BillingSkus.createInApp("frame_hellowinter"));

    final override var pack: ItemPack<*>? = null
        private set

    /**
     * Selects the file name for the orientation with src, then hands it to AssetPaths.resolve to
     * build the full asset path.
     */
    fun pathByRatio(ratioFormat: Orientation): String {
        return AssetPaths.resolve(src(ratioFormat))
    }

    /**
     * The result depends on whether the purchase manager treats this frame's inApp as unlocked;
     * inApp is null for the free frames.
     */
    override fun isAvailable(): Boolean =
            App.purchaseManager.isInAppUnlocked(inApp)

    /**
     * Exhaustive over Orientation, so a new orientation value fails to compile here until it gets
     * a branch; for example, Red with VERTICAL yields frame_red_vert.png.
     */
    fun src(ratioFormat: Orientation): String = when (ratioFormat) {
        Orientation.HORIZONTAL -> src
        Orientation.VERTICAL -> srcVert
        Orientation.SQUARE -> srcSquare
    }
}
