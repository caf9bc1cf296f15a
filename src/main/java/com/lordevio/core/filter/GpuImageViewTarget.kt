/*
 * Glide target that hands each loaded bitmap to its GPUImageView through setImage, while failures
 * and clears do nothing.
 */
package com.lordevio.core.filter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import jp.co.cyberagent.android.gpuimage.GPUImageView

class GpuImageViewTarget(customView: GPUImageView) : CustomViewTarget<GPUImageView, Bitmap>(customView) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        view.setImage(resource)
    }

    /**
     * A failed load leaves the view's current image in place.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {}
}
