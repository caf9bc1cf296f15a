/*
 * Shows one frame image at full size and a play indicator whose visibility follows the launched
 * flag: hidden while playing, shown when stopped.
 */
package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.util.setInvisible
import app.util.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import photo.and.video.collage.R

class FramePlayerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  var launched = false

  init {
    inflate(context, R.layout.v2_layout_frame_player, this)
  }

  /** The frame last loaded, so a delete that renumbers the frames can load its name again. */
  var frame: File? = null
    private set

  fun loadFrame(file: File) {
    frame = file
    // The current drawable serves as placeholder, so the old frame stays until the new one loads;
    // the lastModified signature makes Glide reload a file rewritten under the same name.
    val options = RequestOptions()
      .dontAnimate()
      .placeholder(findViewById<ImageView>(R.id.fullImage).drawable)

    Glide.with(context)
      .load(file)
      .apply(options.dontTransform())
      .signature(ObjectKey(file.lastModified()))
      .into(findViewById<ImageView>(R.id.fullImage))
  }

  /**
   * Flips launched and returns the new state, so callers start or stop playback from the result.
   */
  fun togglePlay(): Boolean {
    launched = !launched
    if (launched) {
      findViewById<View>(R.id.play).setInvisible()
    } else {
      findViewById<View>(R.id.play).setVisible()
    }
    return launched
  }

  fun stopPlayback() {
    launched = false
    findViewById<View>(R.id.play).setVisible()
  }
}
