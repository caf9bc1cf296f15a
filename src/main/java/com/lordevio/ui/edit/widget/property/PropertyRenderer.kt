/*
 * Draws timeline bars for editor properties onto a Canvas, with one drawProperty call per bar.
 * Each bar gets a fill by type: a solid colour for speed, otherwise a vertical gradient. Track
 * bars also get a waveform and a settings icon, and selected bars get a white border and a close
 * icon. A second pass, clipped to the bar, draws the label, the thumbnail and, on unselected bars,
 * the handles. Paints, gradients and handleRect are shared between calls, so calls must not
 * overlap, and layoutHandle must set the handle's vertical extent before handles are drawn.
 * Thumbnails load through Glide, and imageChangeListener signals when a redraw is due.
 */
package com.lordevio.ui.edit.widget.property

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withClip
import androidx.core.graphics.withSave
import androidx.core.graphics.withTranslation

import app.util.intoCallback

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordevio.ui.base.util.dimen
import com.lordevio.ui.base.util.dpToPx
import com.lordevio.ui.base.util.dpToPxInt
import com.lordevio.ui.base.util.spToPx
import com.lordevio.ui.edit.player.property.FilterProperty
import com.lordevio.ui.edit.player.property.FrameProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedMode
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.tools.audio.waveform.AudioPreviewManager

import photo.and.video.collage.R

import java.text.NumberFormat
import java.util.Locale

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class PropertyRenderer(
    private val context: Context,
    private val height: Float
) {
    private val fillPaint = Paint(ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val radius = dpToPx(4f)

    private val strokeWidth = dpToPx(2f)
    private val strokePaint = Paint(ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@PropertyRenderer.strokeWidth
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val handlePaint = Paint(ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val textPaint = TextPaint(ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12f.spToPx()
        typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
    }
    private val fontMetrics = Paint.FontMetrics()
    private val handleRect = RectF()
    private val handleWidth = dpToPx(4f)
    private val handleHeight = dpToPx(16f)
    private val padding = dpToPx(4f)
    private val handleRadius = dpToPx(2f)
    /**
     * This is the narrowest bar that fits two handles with their padding: 4 + 4 + 4 = 12 dp. Below
     * it drawHandles draws one centred handle.
     */
    val minBoundWidth = handleWidth + padding + padding
    val doubleMinWidth = minBoundWidth * 2
    private val textPadding = dpToPx(8f)

    val closeSize = 12.dpToPxInt()
    val closeOffset = 5.dpToPxInt()
    /**
     * Icon bounds are fixed once here, so drawing only translates the canvas.
     */
    private val closeIcon = ContextCompat.getDrawable(context, R.drawable.v2_edit_sector_ic_close)!!.apply { setBounds(0, 0, closeSize, closeSize) }
    val settingsSize = 24.dpToPxInt()
    val settingsMargin = context.dimen(R.dimen.medium).toFloat()
    private val settingsIcon = ContextCompat.getDrawable(context, R.drawable.v2_ic_tools_setting)!!.apply { setBounds(0, 0, settingsSize, settingsSize) }

    private val imageSize = 24.dpToPxInt()
    private val imageMargin = 8.dpToPxInt()
    private val requestOptions = RequestOptions().override(imageSize, imageSize).centerInside()
    /**
     * Locale.ENGLISH keeps a dot as the decimal separator, and two fraction digits turn 1.5 into
     * "1.5" and 0.333 into "0.33".
     */
    private val speedFormat = NumberFormat.getInstance(Locale.ENGLISH).apply { maximumFractionDigits = 2 }
    private val addLabel = context.getString(R.string.tutorial_panel_effect_add)

    private val fastColor = ContextCompat.getColor(context, R.color.edit_property_fast)
    private val slowColor = ContextCompat.getColor(context, R.color.edit_property_slow)

    private val textStartColor = ContextCompat.getColor(context, R.color.edit_property_text_start)
    private val textEndColor = ContextCompat.getColor(context, R.color.edit_property_text_end)
    private val trackStartColor = ContextCompat.getColor(context, R.color.edit_property_track_start)
    private val trackEndColor = ContextCompat.getColor(context, R.color.edit_property_track_end)
    private val recordStartColor = ContextCompat.getColor(context, R.color.record_gradient_start)
    private val recordEndColor = ContextCompat.getColor(context, R.color.record_gradient_end)
    private val recordBarStartColor = ContextCompat.getColor(context, R.color.record_bar_gradient_start)
    private val recordBarEndColor = ContextCompat.getColor(context, R.color.record_bar_gradient_end)
    private val trackLineColor = ContextCompat.getColor(context, R.color.edit_property_track_line)
    private val stickerStartColor = ContextCompat.getColor(context, R.color.edit_property_sticker_start)
    private val stickerEndColor = ContextCompat.getColor(context, R.color.edit_property_sticker_end)
    private val filterStartColor = ContextCompat.getColor(context, R.color.edit_property_filter_start)
    private val filterEndColor = ContextCompat.getColor(context, R.color.edit_property_filter_end)
    /**
     * Frame bars reuse the sticker colour resources, so the two gradients match.
     */
    private val frameStartColor = ContextCompat.getColor(context, R.color.edit_property_sticker_start)
    private val frameEndColor = ContextCompat.getColor(context, R.color.edit_property_sticker_end)

    /**
     * Each gradient spans y 0 to height in canvas coordinates, not relative to each bar's rect.
     * CLAMP fills anything below height with the end colour.
     */
    private val textGradient = createGradient(textStartColor, textEndColor)
    private val trackGradient = createGradient(trackStartColor, trackEndColor)
    private val recordGradient = createGradient(recordStartColor, recordEndColor)
    private val recordBarGradient = createGradient(recordBarStartColor, recordBarEndColor)
    private val stickerGradient = createGradient(stickerStartColor, stickerEndColor)
    private val filterGradient = createGradient(filterStartColor, filterEndColor)
    private val frameGradient = createGradient(frameStartColor, frameEndColor)

    private val amplitudeWidth = context.dimen(R.dimen.edit_track_width_amplitude).toFloat()

    /**
     * Stroke widths of the waveform paints are in the scaled space that drawWaveform sets up
     * before drawLines.
     */
    private val trackLinePaint = Paint().apply {
        strokeWidth = 1f
        style = Paint.Style.STROKE
        color = trackLineColor
    }
    private val recordBarPaint = Paint().apply {
        strokeWidth = 1f
        style = Paint.Style.STROKE
        shader = recordBarGradient
    }


    /**
     * This is a fixed sample width, so every speed label, and the hint label too, fades at the
     * same bar widths whatever its actual text.
     */
    private var speedTextWidth = textPaint.measureText("×9.99")
    private var showHint: Boolean = false

    private var thumbnail: Bitmap? = null
    var imageChangeListener: (() -> Unit)? = null
    private var image: Any? = null

    var dragEnabled = false

    /**
     * Shows the "add an effect" hint on speed bars instead of their speed.
     */
    fun setTutorialArrowVisible(visible: Boolean) {
        showHint = visible
    }
    /**
     * dragCallback receives the inner edges of the two handles. drawHandles calls it only when
     * dragEnabled is set and the bar is wide enough for two handles.
     */
    var dragCallback: ((Float, Float) -> Unit)? = null

    private fun createGradient(startColor: Int, endColor: Int): LinearGradient {
        return LinearGradient(
            0f,
            0f,
            0f,
            height,
            intArrayOf(startColor, endColor),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    init {
        // Metrics are read once and reused for vertical centring, since the text size and typeface
        // never change afterwards.
        textPaint.getFontMetrics(fontMetrics)
        textPaint.measureText(addLabel)
    }

    fun setImage(image: Any?) {
        // An equal source is ignored, so reassigning the same property does not restart a load.
        if (image != this.image) {
            this.image = image
            if (image != null)
                loadImage(image)
            else {
                // Clearing is synchronous, so the listener fires at once rather than after a load.
                thumbnail = null
                notifyImageChanged()
            }
        }
    }

    private fun notifyImageChanged() {
        imageChangeListener?.invoke()
    }

    /**
     * Glide delivers the bitmap asynchronously; imageChangeListener runs once it arrives so the owner
     * learns the thumbnail changed.
     */
    private fun loadImage(image: Any) {
        Glide.with(context).asBitmap()
            .apply(requestOptions)
            .load(image)
            .intoCallback {
                thumbnail = it
                notifyImageChanged()
            }
    }

    private fun drawBar(canvas: Canvas, rect: RectF, @ColorInt color: Int, highlighted: Boolean) {
        // fillPaint is shared with drawGradientBar, so a leftover shader must be removed or it
        // would override the colour.
        fillPaint.shader = null
        fillPaint.color = color
        // Unselected speed bars are dimmed to dimAlpha.
        fillPaint.alpha = if (highlighted)
            255
        else
            dimAlpha

        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }

    private fun drawGradientBar(canvas: Canvas, rect: RectF, shader: LinearGradient) {
        fillPaint.shader = shader
        // Alpha is reset here because drawBar may have left fillPaint dimmed.
        fillPaint.alpha = 255
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }

    private fun drawCenteredText(canvas: Canvas, text: String, rect: RectF, textWidth: Float) {
        val top = abs(fontMetrics.ascent)
        val bottom = abs(fontMetrics.descent)
        // The baseline is shifted so the ascent-to-descent box is centred on the bar. For example,
        // ascent 11, descent 3 and centerY 20 give a baseline of 20 + (11 - 3) / 2 = 24.
        val textY = rect.centerY() + (top - bottom) / 2f

        // This local shadows the field: it is the width with no room for text, at which alpha
        // reaches 0.
        val minBoundWidth = padding + handleWidth + textPadding + textPadding + handleWidth + padding
        val boundWidth = padding + handleWidth + textPadding + textWidth + textPadding + handleWidth + padding

        // Fade the text out when the bar is too narrow to fit it
        if (rect.width() < boundWidth) {
            // Alpha rises linearly from 0 at minBoundWidth to 255 at boundWidth. With padding 4,
            // handle 4, textPadding 8 and text 40 px, the minimum is 32 and the bound is 72. A 52
            // px bar gets 20 / 40 of 255, which is alpha 127.
            textPaint.alpha = (Math.max(rect.width() - minBoundWidth, 0f) / (boundWidth - minBoundWidth) * 255).toInt()
        } else {
            textPaint.alpha = 255
        }
        // The alignment is reset each time because drawLeftAlignedText switches the shared
        // textPaint to LEFT.
        textPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, rect.centerX(), textY, textPaint)
    }

    /**
     * Only left and right are set here; top and bottom come from the last layoutHandle call.
     */
    private fun drawHandles(canvas: Canvas, rect: RectF) {
        if (rect.width() > minBoundWidth) {
            handleRect.left = rect.left + padding
            handleRect.right = handleRect.left + handleWidth
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
            // startX is the right edge of the left handle, and endX below is the left edge of the
            // right handle.
            val startX = handleRect.right

            handleRect.right = rect.right - padding
            handleRect.left = handleRect.right - handleWidth
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
            val endX = handleRect.left
            if (dragEnabled) {
                dragCallback?.invoke(startX, endX)
            }
        } else {
            // The bar is too narrow for two handles, so a single handle is centred on it.
            handleRect.left = rect.centerX() - handleWidth / 2f
            handleRect.right = rect.centerX() + handleWidth / 2f
            canvas.drawRoundRect(handleRect, handleRadius, handleRadius, handlePaint)
        }
    }

    private fun drawThumbnail(canvas: Canvas, rect: RectF) {
        // The thumbnail starts just after the left handle, the same offset drawLeftAlignedText
        // adds before its text.
        val thumbLeft = rect.left + padding + handleWidth + imageMargin
        val thumbTop = rect.top + (rect.height() - imageSize) / 2
        // A recycled bitmap cannot be drawn, so it is skipped until a new one loads.
        if (thumbnail != null && !thumbnail!!.isRecycled) {
            canvas.withTranslation(thumbLeft, thumbTop) { drawBitmap(thumbnail!!, 0f, 0f, null) }
        }
    }

    private fun drawLabel(canvas: Canvas, text: String, rect: RectF) {
        drawLeftAlignedText(canvas, text, rect, textPaint.measureText(text))
    }

    private fun drawLeftAlignedText(canvas: Canvas, text: String, rect: RectF, textWidth: Float) {
        val top = abs(fontMetrics.ascent)
        val bottom = abs(fontMetrics.descent)
        val textY = rect.centerY() + (top - bottom) / 2f
        // Room for the thumbnail is reserved only once one has loaded; the text then starts after
        // it.
        val imageWidth = if (thumbnail != null) imageMargin + imageSize else 0
        val minBoundWidth = padding + handleWidth + imageWidth + textPadding + textPadding + handleWidth + padding
        val boundWidth = textWidth + padding + handleWidth + imageWidth + textPadding + textPadding + handleWidth + padding

        if (rect.width() < boundWidth) {
            // This is the same linear fade as drawCenteredText, but it tops out at 230 instead of
            // 255.
            textPaint.alpha = (Math.max(rect.width() - minBoundWidth, 0f) / (boundWidth - minBoundWidth) * 230).toInt()
        } else {
            textPaint.alpha = 230
        }
        textPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(text, rect.left + padding + handleWidth + imageWidth + textPadding, textY, textPaint)
    }

    private fun drawWaveform(canvas: Canvas, bound: RectF, rect: RectF, property: TrackProperty, paint: Paint = trackLinePaint) {
        val info = AudioPreviewManager.getWaveform(property.uri)
        // amplitudes holds line segments as x0, y0, x1, y1. x is in units of amplitudeWidth, and y
        // is centred on 0.5.
        val lines = info?.amplitudes ?: return

        // Each line segment takes 4 floats (x0, y0, x1, y1)
        if (lines.size < 4) {
            return
        }

        val ratioDelta: Float = (property.end - property.start) / property.ratio

        // The segment range comes from fadeIn as the start fraction and ratioDelta as the span.
        // For example, 400 floats (100 segments), fadeIn 0.25 and ratioDelta 0.5 give start 100
        // and end 300. Both are multiples of 4, so the range always begins on a segment boundary.
        val startAmplitude = floor(lines.size / 4f * property.fadeIn).toInt() * 4
        val endAmplitude = round(lines.size / 4f * (max(0f, ratioDelta + property.fadeIn))).toInt() * 4

        // count is capped so the range never runs past the end of the array.
        val count = min(endAmplitude - startAmplitude, lines.size - startAmplitude)

        // Skip segments lying outside the visible bound
        val offsetRight = if (bound.right < rect.right)
            (max(0, ((rect.right - bound.right) / (amplitudeWidth * 2)).toInt() - 1)) * 4
        else 0
        // Segments hidden beyond bound are skipped, keeping one as margin, and each segment is
        // taken as 2 * amplitudeWidth px. Example: amplitudeWidth 2 and 40 px hidden on the left
        // give 40 / 4 = 10, minus 1, so 9 segments, or 36 floats, are skipped.
        val offsetLeft = if (bound.left > rect.left)
            (max(0, ((bound.left - rect.left) / (amplitudeWidth * 2)).toInt() - 1)) * 4
        else 0

        // Both values are clamped because drawLines needs offset plus count within the array.
        val start = clamp(startAmplitude + offsetLeft, 0, lines.size)
        val drawCount = clamp(count - offsetLeft - offsetRight, 0, lines.size - start)

        // Nothing remains to draw once the hidden parts are removed.
        if (drawCount <= 0 || start == lines.size) return

        canvas.withClip(rect.left, rect.top, rect.right, rect.bottom) {
            // The translation uses lines[startAmplitude] rather than start, so skipped segments do
            // not shift the rest. The first segment in range lands one amplitudeWidth right of the
            // bar's left edge. The scale about y 0.5 maps y 0.5 to the bar's centre and stretches
            // y by the bar height minus both corner radii.
            withTranslation(rect.left - lines[startAmplitude] * amplitudeWidth + amplitudeWidth, rect.centerY() - .5f) {
                scale(amplitudeWidth, rect.height() - radius * 2, 0f, .5f)
                drawLines(lines, start, drawCount, paint)
            }
        }
    }

    private fun drawSettingsIcon(canvas: Canvas, rect: RectF) {
        // The icon sits outside the bar, settingsMargin to its left, and is vertically centred.
        canvas.withTranslation(x = rect.left - settingsSize - settingsMargin, y = rect.centerY() - settingsSize / 2) {
            settingsIcon.draw(this)
        }
    }

    /**
     * When min is greater than max, this returns min.
     */
    fun clamp(value: Int, min: Int, max: Int): Int = Math.max(min, Math.min(value, max))

    fun drawProperty(
        canvas: Canvas,
        bound: RectF,
        rect: RectF,
        property: Property<*>,
        selected: Boolean
    ) {
        val startX = rect.left
        val endX = rect.right
        val actionWidth = closeSize / 2
        // Bars wholly outside bound are skipped. The right side allows half a close icon, which
        // overhangs the bar's right edge when selected.
        if (endX + actionWidth < bound.left || startX > bound.right) return

        when (property) {
            is SpeedProperty -> {
                val color = if (property.value == SpeedMode.Fast) fastColor else slowColor
                drawBar(canvas, rect, color, selected)
            }

            is FilterProperty ->
                drawGradientBar(canvas, rect, filterGradient)

            is FrameProperty ->
                drawGradientBar(canvas, rect, frameGradient)

            is TextProperty ->
                drawGradientBar(canvas, rect, textGradient)

            is StickerProperty ->
                drawGradientBar(canvas, rect, stickerGradient)

            is TrackProperty -> {
                if (property.still) {
                    drawGradientBar(canvas, rect, recordGradient)
                    drawWaveform(canvas, bound, rect, property, recordBarPaint)
                } else {
                    drawGradientBar(canvas, rect, trackGradient)
                    drawWaveform(canvas, bound, rect, property)
                }
                drawSettingsIcon(canvas, rect)
            }
        }

        // The border and close icon are drawn before the clip below, so the icon can overhang the
        // top-right corner.
        if (selected) {
            drawBorder(canvas, rect)
            drawCloseIcon(canvas, rect)
        }

        // Clipping to the bar keeps labels and thumbnails from spilling onto neighbouring bars.
        canvas.withSave {
            clipRect(rect)
            when (property) {
                is SpeedProperty -> {
                    if (showHint) drawCenteredText(canvas, addLabel, rect, speedTextWidth)
                    else drawCenteredText(canvas, "×" + speedFormat.format(property.speed), rect, speedTextWidth)
                }
                is StickerProperty -> drawThumbnail(canvas, rect)
                is FilterProperty -> {
                    drawThumbnail(canvas, rect)
                    drawLabel(canvas, property.value.title, rect)
                }
                is FrameProperty -> {
                    drawThumbnail(canvas, rect)
                    drawLabel(canvas, property.value.title, rect)
                }
                is TrackProperty -> {
                    drawLabel(canvas, property.name, rect)
                }
                is TextProperty -> {
                    drawLabel(canvas, property.text, rect)
                }
            }
            // Selected bars show a border instead of handles, so dragCallback never fires for
            // them.
            if (!selected)
                drawHandles(canvas, rect)
        }
    }

    fun drawCloseIcon(canvas: Canvas, rect: RectF) {
        // The icon is centred on the bar's top-right corner.
        canvas.withTranslation(rect.right - closeSize / 2, rect.top - closeSize / 2) {
            closeIcon.draw(this)
        }
    }

    fun drawBorder(canvas: Canvas, rect: RectF) = canvas.drawRoundRect(rect, radius, radius, strokePaint)

    /**
     * Sets only the vertical extent of the shared handleRect, centred in rect. Its horizontal
     * extent is left for drawHandles.
     */
    fun layoutHandle(rect: RectF) {
        val top = rect.top + (rect.height() - handleHeight) / 2f
        handleRect.top = top
        handleRect.bottom = handleRect.top + handleHeight
    }

    companion object {
        /** Alpha (80 %) of speed bars that are not highlighted. */
        private val dimAlpha = 204
    }
}
