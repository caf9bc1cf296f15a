/*
 * A view that draws one collage cell's bitmap, scaled to cover the view, clipped to a rounded
 * rectangle, with a user zoom and pan stored in the bound CellModel. setModel starts a Glide load
 * whose result goes through loadCallback into bitmap. refresh() then recomputes the pan limits and
 * redraws. Drawing waits for both a bitmap and a non-empty size from onSizeChanged. Zoom and pan
 * arrive through applyScale and applyOffset, and each change clamps the offset so the image keeps
 * covering the view.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.util.intoCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.collage.CollageRenderer
import com.lordevio.ui.collage.widget.gesture.OffsetListener
import com.lordevio.ui.collage.widget.gesture.TouchScaleHandler
import com.lordevio.ui.collage.widget.gesture.Transformable
import com.lordevio.ui.collage.widget.models.CellModel
import photo.and.video.collage.R
import kotlin.math.max
import kotlin.math.min

class CollageImageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : View(context, attrs, defStyle), Transformable, OffsetListener {

  private val offsetBounds = RectF()

  /**
   * Zoom and pan live in the model, so a rebound model keeps them; with no model, the getters
   * return 1 and 0 and the setters do nothing.
   */
  override var scale: Float
    get() = model?.scale ?: 1f
    set(value) {
      model?.scale = value
    }
  var offsetX: Float
    get() = model?.offsetX ?: 0f
    set(value) {
      model?.offsetX = value
    }
  var offsetY: Float
    get() = model?.offsetY ?: 0f
    set(value) {
      model?.offsetY = value
    }

  /**
   * Zooming re-derives the pan limits and clamps the current offset, so an offset that was valid
   * at a higher zoom is pulled back in.
   */
  override fun applyScale(scale: Float) {
    if (this.scale != scale) {
      this.scale = scale
      updateBounds()
      invalidate()
    }
  }

  override fun applyOffset(deltaX: Float, deltaY: Float) {
    if (deltaX != 0f || deltaY != 0f) {
      // Drags are ignored until a bitmap and a size exist, since the pan limits cannot be computed
      // before then.
      if (canDraw()) {
        offsetX += deltaX
        offsetY += deltaY
        updateBounds()
        invalidate()
      }
    }
  }

  // Recomputes how far the scaled image may be shifted while still covering the view.
  private fun updateBounds() {
    if (canDraw()) {
      val bm = bitmap!!
      // For example, a 100x100 view with a 200x100 bitmap gives max(0.5, 1) = 1. At zoom 1 the
      // image is 200x100, so left = 50 and top = 0, offsetX may range over -50..50, and offsetY
      // stays 0.
      val scale = max(bounds.width() / bm.width, bounds.height() / bm.height)
      val newW = bm.width * scale * this.scale
      val newH = bm.height * scale * this.scale
      val left = (newW - bounds.width()) / 2
      val top = (newH - bounds.height()) / 2
      offsetBounds.set(-left, -top, left, top)
      clampOffset()
    }
  }

  private fun clampOffset() {
    offsetX = max(offsetBounds.left, min(offsetBounds.right, offsetX))
    offsetY = max(offsetBounds.top, min(offsetBounds.bottom, offsetY))
  }

  var cornerRadius: Float = 0f
    set(value) {
      if (field != value) {
        field = value
        invalidate()
      }
    }

  /**
   * Only the mask's coverage matters: SRC_IN on imagePaint keeps image pixels only where the
   * rounded mask was drawn in the layer.
   */
  private val maskPaint = Paint(ANTI_ALIAS_FLAG).apply { color = Color.RED }
  private val imagePaint = Paint(ANTI_ALIAS_FLAG).apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
  }
  private val shadowColor = ContextCompat.getColor(context, R.color.collage_block_shadow)
  private val shadowPaint = Paint(ANTI_ALIAS_FLAG).apply { color = shadowColor }

  private val bounds = RectF()
  private val touchHandler = TouchScaleHandler(context, this, this, minScale = 1f, maxScale = 4f)

  private var model: CellModel? = null
  private var bitmap: Bitmap? = null
  private var showPlaceholder = false
  private var editing = false

  var loadCallback: ((Bitmap) -> Unit)? = null

  init {
    updateTouchListener()
  }

  private fun refresh() {
    updateBounds()
    invalidate()
  }

  private fun updateTouchListener() {
    // While editing, the zoom and drag handler is detached, so touches leave the zoom and pan
    // unchanged.
    if (editing) setOnTouchListener(null)
    else setOnTouchListener(touchHandler)
  }

  private fun canDraw() = bitmap != null && !bounds.isEmpty

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (!canDraw()) return

    if (SDK_INT >= LOLLIPOP) {
      // The offscreen layer keeps the mask and SRC_IN compositing from mixing with whatever is
      // already drawn beneath the view.
      canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
    } else {
      @Suppress("DEPRECATION")
      canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
    }

    val btm = bitmap!!
    canvas.drawARGB(0, 0, 0, 0)
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint)

    val saveCount = canvas.save()

    val scale = max(bounds.width() / btm.width, bounds.height() / btm.height)
    val newW = btm.width * scale * this.scale
    val newH = btm.height * scale * this.scale
    val drawScale = scale * this.scale
    val left = (newW - bounds.width()) / 2
    val top = (newH - bounds.height()) / 2

    // Shifting by -left and -top centers the scaled image on the view, and the user offset is
    // added on top. Translating before scaling keeps the offset in view pixels rather than bitmap
    // pixels.
    canvas.translate(-left + this.offsetX, -top + this.offsetY)
    canvas.scale(drawScale, drawScale)
    canvas.drawBitmap(btm, 0f, 0f, imagePaint)
    canvas.restoreToCount(saveCount)

    // The editing tint is drawn over the image using the same rounded shape.
    if (editing) canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The bounds track the view's size, so each layout change re-derives the pan limits.
    bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    updateBounds()

    // In placeholder mode the bitmap is generated here rather than loaded; this happens once,
    // because the bitmap is no longer null afterwards.
    if (showPlaceholder && bitmap == null) {
      val placeholderWidth = bounds.width().toInt() * 5
      val placeholderHeight = bounds.height().toInt() * 3
      bitmap = CollageRenderer.createPlaceholder(placeholderWidth.toFloat(), placeholderHeight.toFloat(), 5, 3)
      refresh()
    }
  }

  fun setEditing(edit: Boolean) {
    this.editing = edit
    updateTouchListener()
    invalidate()
  }

  fun setModel(model: CellModel?) {
    this.model = model
    if (model != null) {
      if (!showPlaceholder) {
        // A new callback is installed per bind, so the latest bind's handler stores the bitmap and
        // recomputes the limits.
        loadCallback = {
          this.bitmap = it
          refresh()
        }
        val options = RequestOptions()
        val request = Glide.with(context)
            .asBitmap().load(model.item.data())
            .apply(options)
        // The request calls loadCallback only while its model is still set, so after
        // setModel(null) or a later model the result is ignored.
        request.intoCallback {
          if (this.model === model) loadCallback?.invoke(it)
        }
      }
    } else {
      // Unbinding drops both the callback and the bitmap, so canDraw() is false until a new bitmap
      // arrives.
      loadCallback = null
      this.bitmap = null
    }
  }
}
