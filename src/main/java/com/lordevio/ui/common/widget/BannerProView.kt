/*
 * Inflates a fixed banner layout into itself and loads a crown drawable, center-cropped, into its
 * crown image with Glide.
 */
package com.lordevio.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.base.util.dimenInt
import photo.and.video.collage.R

class BannerProView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val widthImage = context.dimenInt(R.dimen.button_fill_height)

    init {
        View.inflate(context, R.layout.v2_layout_banner_pro, this)
        loadCrownImage()
    }

    private fun loadCrownImage() {
        // Glide.with(this) ties the load to this view. The view lookup needs the inflated layout
        // to contain a crown id, so inflation in init must come first.
        RequestOptions.bitmapTransform(CenterCrop()).also { options ->
            Glide
                .with(this)
                .load(R.drawable.v2_crown_transparent)
                .apply(options)
                .into(findViewById<ImageView>(R.id.crown))
        }
    }
}
