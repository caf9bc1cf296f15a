/*
 * Bottom bar for a store pack, inflated from its own layout. Tapping the description or the arrow
 * calls storeClickListener. Purchase clicks are handled by the PackPurchasesView, which receives
 * purchaseClickListener when that property is set. When CollageConfig reports an effect mode, the
 * store link and the unlock button are hidden. setBackgroundShape gives the bar a gradient
 * background with rounded top corners.
 */
package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.log.CollageConfig
import app.util.dimView
import app.util.setInvisible
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.PackItem
import com.lordevio.ui.store.widget.PackPurchasesView
import photo.and.video.collage.R

class BottomStoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AudioEditContainer(context, attrs, defStyleAttr), View.OnClickListener {


    init {
        inflate(context, R.layout.v2_layout_tools_store, this)
        // Both views share one onClick, which does not check which view was tapped.
        findViewById<TextView>(R.id.description)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.arrow)?.setOnClickListener(this)

        // The dimmed link views are then also made invisible, so they take no taps but keep their
        // space in the layout.
        if (CollageConfig.isAnyEffectMode()) {
            findViewById<TextView>(R.id.description).dimView()
            findViewById<ImageView>(R.id.arrow).dimView()
            findViewById<TextView>(R.id.description).setInvisible()
            findViewById<ImageView>(R.id.arrow).setInvisible()
            findViewById<PackPurchasesView>(R.id.purchasesView).hideUnlockButton()
        }
    }

    var storeClickListener: (() -> Unit)? = null
    var purchaseClickListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            findViewById<PackPurchasesView?>(R.id.purchasesView)?.purchaseClickListener = value
        }

    override fun onClick(v: View) {
        storeClickListener?.invoke()
    }

    fun bindPack(pack: FilterPack, selected: Boolean) {
        findViewById<PackPurchasesView?>(R.id.purchasesView)?.bindPack(pack, selected)
    }

    fun setBackgroundShape(item: PackItem) {
        val shape = ContextCompat.getDrawable(context, R.drawable.store_bottom_shape) as GradientDrawable
        shape.shape = GradientDrawable.RECTANGLE
        // The colors array assigned below takes the place of this solid fill.
        shape.setColor(Color.RED)

        val accentColor = ContextCompat.getColor(context, R.color.accent)
        val mainBackColor = ContextCompat.getColor(context, R.color.main_back)
        // The blend takes 75% of the background and 25% of the accent in each channel; a
        // background channel of 0 and an accent channel of 200 give 50.
        val blendedColor = ColorUtils.blendARGB(mainBackColor, accentColor, 0.25f)

        // the blended color is used without its alpha channel
        shape.colors = intArrayOf(
            mainBackColor,
            Color.rgb(blendedColor shr 16 and 0xff, blendedColor shr 8 and 0xff, blendedColor and 0xff)
        )

        val radius = resources.getDimension(R.dimen.big)
        // The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners are rounded.
        shape.cornerRadii = floatArrayOf(
            radius, radius,
            radius, radius,
            0f, 0f, 0f, 0f
        )

        findViewById<ConstraintLayout>(R.id.layout).background = shape
    }

    fun setTitle(title: String) {
        findViewById<TextView?>(R.id.title)?.text = title
    }
}
