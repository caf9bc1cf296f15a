/*
 * Composites a collage in two layers and writes it to a file. The back buffer receives the
 * background color, drawable and gradient, and then each shape's area is cleared to transparency.
 * Each item's image is loaded synchronously through Glide, scaled to cover its rect, zoomed,
 * offset and clipped onto the main bitmap. The back buffer is then drawn over the items, so they
 * show only through the cleared holes. The result is compressed to outputPath and that path is
 * returned, or null if saving fails; both bitmaps are recycled inside, so the caller gets only the
 * file.
 */
package com.lordevio.ui.collage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.App
import com.lordevio.ui.collage.processing.CollageProcessingData
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.max

/**
 * Renders a collage into a bitmap and saves it as JPEG (a still collage) or PNG (a frame).
 */
object CollageRenderer {
  /**
   * When true, items get generated placeholder grids instead of loaded images, and the background
   * color becomes half-transparent black.
   */
  private val debugMode = false

  /**
   * Math.random() times 0x00FFFFFF gives an RGB value below 0xFFFFFF, and OR with -0x1000000 sets
   * the alpha byte, so the color is always opaque.
   */
  private fun randomColor() = (Math.random() * 0x00FFFFFF).toInt() or -0x1000000

  fun saveCollage(data: CollageProcessingData, outputPath: String): String? {
    val bitmap = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888)
    val backBuffer = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888)
    val backCanvas = Canvas(backBuffer)
    val canvas = Canvas(bitmap)
    val items = data.items

    val background = data.background
    //draw background color
    if (background.hasColor) {
      if (debugMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Color.valueOf only exists from API 26, so below that the debug background stays
          // unpainted.
          backCanvas.drawColor(Color.valueOf(0f, 0f, 0f, 0.5f).toArgb())
        }
      } else {
        backCanvas.drawColor(background.color!!)
      }
    }

    //draw background image
    if (background.hasImage) {
      val context = App.context
      val backgroundDrawable = ContextCompat.getDrawable(context, background.image!!.drawableRes)!!

      backgroundDrawable.setBounds(0, 0, data.width, data.height)
      backgroundDrawable.draw(backCanvas)
    }

    //draw gradient texture
    if (background.hasGradient) {
      val texture = background.gradient!!
      val drawable = texture.createDrawable()
      drawable.setBounds(0, 0, data.width, data.height)
      drawable.draw(backCanvas)
    }

    // SRC_IN keeps the source color scaled by the destination alpha; the source is fully
    // transparent, so every covered pixel becomes alpha 0 and the background is erased rather than
    // painted over.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.TRANSPARENT
      xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }


    //cut a transparent hole in the background for every shape
    for (shape in data.shapes) {
      val bound = RectF(shape.rect)
      // With a border, the hole is 1 px smaller on each side, so the background overlaps the image
      // edge by one pixel.
      if (data.borderWidth > 0f) bound.inset(1f, 1f)

      if (data.cornerRadius == 0f) {
        backCanvas.drawRect(bound, paint)
      } else {
        backCanvas.drawRoundRect(bound, data.cornerRadius, data.cornerRadius, paint)
      }
    }

    //draw item bitmaps
    for (item in items) {
      // The debug placeholder is five times the rect's width and three times its height, split
      // into 5 by 3 cells.
      val source = if (debugMode) createPlaceholder(
          (item.rect.width() * 5).toFloat(),
          (item.rect.height() * 3).toFloat(), 5, 3) else {
        try {
          // The memory cache is skipped and the disk cache is kept, so each call decodes its own
          // bitmap, which is recycled after drawing.
          val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
          // get() blocks until the image is decoded, so saveCollage waits for every item in turn.
          Glide.with(App.context)
            .asBitmap()
            .load(item.image.data())
            .apply(options)
            .submit()
            .get()
        } catch (e: Exception) {
          // Any load failure yields null, and the item is skipped, leaving its area undrawn.
          e.printStackTrace()
          null
        }
      }

      val paint = Paint(Paint.ANTI_ALIAS_FLAG)

      if (source != null) {
        // user zoom factor of the item
        val scaleFactor = item.scale

        val rect = item.rect
        // calculate source scale to fit initial rect
        val scale = max(rect.width() / source.width, rect.height() / source.height)
        // size of bitmap fit to initial rect
        val scaleW = source.width * scale * scaleFactor
        val scaleH = source.height * scale * scaleFactor

        // These offsets center the scaled image over the rect. In the 300x300-over-300x200 case,
        // offsetW is 0 and offsetH is 50, so the image starts 50 px above the rect; the user's
        // offsetX and offsetY are then added.
        val offsetW = (scaleW - rect.width()) / 2
        val offsetH = (scaleH - rect.height()) / 2

        val offsetX = item.offsetX
        val offsetY = item.offsetY

        val save = canvas.save()
        // The clip keeps a zoomed image from spilling into neighboring items.
        canvas.clipRect(rect)
        canvas.translate(rect.left - offsetW + offsetX, rect.top - offsetH + offsetY)
        // Scaling after the translation lets the bitmap be drawn at 0,0 in its own pixel units.
        canvas.scale(scale * scaleFactor, scale * scaleFactor)
        canvas.drawBitmap(source, 0f, 0f, paint)
        canvas.restoreToCount(save)
        source.recycle()
      }

    }


    // The background with its holes goes on top, covering any image pixels outside the shapes.
    canvas.drawBitmap(backBuffer, 0f, 0f, null)
    backBuffer.recycle()

    var out: OutputStream? = null
    var saved = false
    try {
      out = FileOutputStream(File(outputPath))
      // A still collage (".jpg", which the router opens as an image) is saved as JPEG; the frame
      // laid over videos keeps its holes as PNG.
      val format = if (outputPath.endsWith(".jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
      // Quality 100 applies to JPEG, and PNG ignores it; saved holds compress's own result.
      saved = bitmap.compress(format, 100, out)
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      // The finally block closes the stream and recycles the bitmap on success and on failure
      // alike.
      out?.apply {
        flush()
        close()
      }

      bitmap.recycle()
    }
    return if (saved) outputPath else null
  }

  /**
   * Shrinks bound in place. An edge lying on the parent's edge moves by the full inset, and an
   * inner edge moves by half. With inset 10, outer margins become 10 and two neighbors sharing an
   * edge each give 5, so the gap between them is also 10.
   */
  fun insetBound(bound: RectF, parent: RectF, inset: Float) {
    val half = inset / 2

    if (bound.left == parent.left) bound.left += inset else bound.left += half
    if (bound.top == parent.top) bound.top += inset else bound.top += half
    if (bound.right == parent.right) bound.right -= inset else bound.right -= half
    if (bound.bottom == parent.bottom) bound.bottom -= inset else bound.bottom -= half
  }

  /**
   * Fills the bitmap red, then paints columns by rows cells in random opaque colors. Cell sizes
   * use integer division, so any leftover pixels on the right and bottom stay red.
   */
  fun createPlaceholder(width: Float, height: Float, columns: Int, rows: Int): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.FILL
      color = Color.GREEN
      alpha = 200
    }

    val w = width.toInt()
    val h = height.toInt()

    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val cellW = w / columns
    val cellH = h / rows
    canvas.drawColor(Color.RED)

    for (col in 0 until columns) {
      for (row in 0 until rows) {
        paint.color = randomColor()
        val left = cellW * col
        val right = left + cellW

        val top = cellH * row
        val bottom = top + cellH
        canvas.drawRect(left.toFloat(),
            top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
      }
    }

    return bitmap
  }

  /**
   * Divides by 16, so 64f gives 4f.
   */
  fun scaleToGrid(v: Float) = v / 16f
}
