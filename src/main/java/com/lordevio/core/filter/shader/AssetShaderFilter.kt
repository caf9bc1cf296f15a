package com.lordevio.core.filter.shader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.RawRes

/**
 * A raw-resource shader with a second picture, an image from the assets, loaded while the effect
 * is set up.
 */
open class AssetShaderFilter(
    private val context: Context,
    @RawRes shaderRes: Int,
    val assetPath: String
) : RawShaderFilter(context, shaderRes) {

    var image: Bitmap? = null
        private set

    override fun onInit() {
        super.onInit()
        image = context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }
    }

    override fun onRelease() {
        image?.recycle()
        image = null
        super.onRelease()
    }
}
