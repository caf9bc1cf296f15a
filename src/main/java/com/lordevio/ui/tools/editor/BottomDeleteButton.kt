/*
 * A delete target with two looks: when filled it tints the icon with the filled colour, fades the
 * circle and shadow in and scales itself to 1.1; when unfilled it reverses all three.
 * setFilledWithHaptic drives the same property and adds a short vibration.
 */
package com.lordevio.ui.tools.editor

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.util.vibrate
import kotlinx.android.synthetic.main.layout_editor_delete.view.*
import photo.and.video.collage.R

class BottomDeleteButton constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  private val filledTint = ContextCompat.getColor(context, R.color.editor_delete_icon_filled)
  private val unfilledTint = ContextCompat.getColor(context, R.color.editor_delete_icon_unfilled)

  /**
   * The setter acts only on a real change, so assigning the same value again does not restart the
   * animations.
   */
  var filled = false
    set(value) {
      if (field != value) {
        field = value
        updateState()
      }
    }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  init {
    // Inflation must come before updateState, because the circle, shadow and icon it changes come
    // from this layout; the first call shows the unfilled look.
    View.inflate(context, R.layout.layout_editor_delete, this)
    updateState()
  }

  private fun showFilledState() {
    setTint(filledTint)
    circle.animate().alpha(1f)
      .start()
    shadow.animate().alpha(1f)
      .start()
    animate()
      .scaleX(1.1f)
      .scaleY(1.1f)
      .start()
  }

  private fun showUnfilledState() {
    setTint(unfilledTint)
    circle.animate().alpha(0f)
      .start()
    shadow.animate().alpha(0f)
      .start()
    animate()
      .scaleX(1f)
      .scaleY(1f)
      .start()
  }

  private fun updateState() {
    if (filled) {
      showFilledState()
    } else {
      showUnfilledState()
    }
  }

  private fun setTint(color: Int) {
    icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
  }

  // Returns true when the state changed; vibrates briefly when it became filled.
  fun setFilledWithHaptic(fill: Boolean): Boolean {
    val oldFilled = filled
    filled = fill
    // The old and new values are compared around the setter: false then true gives changed true
    // and one vibration, while true then true gives false.
    val changed = oldFilled != filled
    if (changed && filled) {
      context?.let {
          vibrate(it, 10)
      }
    }
    return changed
  }
}
