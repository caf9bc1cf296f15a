/*
 * Stand-in for the GL surface that drew the decoded video through a BaseEffect (part of the GL
 * filter engine). It is a plain SurfaceView the player renders into, so the video shows without
 * the effect; the effect set last is kept (and the one it replaces released) for getGlFilter().
 */
package com.lordevio.core.filter

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import com.google.android.exoplayer2.SimpleExoPlayer

class EPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs) {

    private var glFilter: BaseEffect? = null
    private var player: SimpleExoPlayer? = null

    fun setExoPlayer(player: SimpleExoPlayer?) {
        this.player?.clearVideoSurfaceView(this)
        this.player = player
        player?.setVideoSurfaceView(this)
    }

    fun setGlFilter(filter: BaseEffect?) {
        if (glFilter !== filter) glFilter?.release()
        glFilter = filter
    }

    fun getGlFilter(): BaseEffect? = glFilter

    fun onResume() {}
}
