/*
 * Finds the dominant color of a video frame. extractDominantColor takes the first segment of a
 * SourceComposite, or returns without calling the listener if there is none. loadDominantColor
 * asks Glide for that frame as a bitmap scaled to 200 by 200. DominantColorTarget then runs
 * Palette on it in the background and passes the color on.
 */
package com.lordevio.ui.edit.player

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal object DominantColorExtractor {

    class DominantColorTarget(
        private val colorIndex: Int,
        private val listener: (color: Int) -> Unit
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // colorIndex is passed to getDominantColor as the fallback color returned when no
            // dominant swatch is found; a null palette skips the listener.
            Palette.from(resource).generate { palette ->
                palette?.getDominantColor(colorIndex)?.let(listener)
            }
        }
    }

    private fun loadDominantColor(
        context: Context,
        uri: Uri,
        frameTime: Long,
        colorIndex: Int,
        listener: (color: Int) -> Unit
    ) {
        val options = RequestOptions().frame(frameTime)
        val request = Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(options.override(200, 200))
        request.into(DominantColorTarget(colorIndex, listener))
    }

    fun extractDominantColor(
        context: Context,
        sourceComposite: SourceComposite,
        colorIndex: Int,
        dominantColorListener: (color: Int) -> Unit
    ) {
        val segment = sourceComposite.segments.firstOrNull() ?: return
        val uri = segment.source.uri
        // Glide's frame time is in microseconds, so a segment starting at 2500 ms is read at
        // 2,500,000.
        val time = 1000L * segment.startMs
        loadDominantColor(context, uri, time, colorIndex, dominantColorListener)
    }

}
