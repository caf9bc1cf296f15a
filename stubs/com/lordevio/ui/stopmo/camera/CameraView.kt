// Stand-in for the device camera view of the stop-motion screen. There is no camera here: the
// "preview" is a drawn scene (a dot circling over a backdrop whose colour tells the front camera
// from the back one), and a shot renders that scene into the frame file and hands back its bitmap.
package com.lordevio.ui.stopmo.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import com.lordevio.ui.stopmo.ActionClickListener
import com.lordevio.ui.stopmo.CheckedChangeListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import kotlin.math.cos
import kotlin.math.sin

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var started = false
    private var frontFacing = false
    private var flashOn = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun start() {
        started = true
        invalidate()
    }

    fun pause() {
        started = false
    }

    fun release() {
        started = false
    }

    /** Switches between the back and the front camera; only the back one has a flash. */
    fun clickAction(flash: CompoundButton, switchCamera: View): View.OnClickListener =
        ActionClickListener {
            frontFacing = !frontFacing
            bindControls(flash, switchCamera)
            invalidate()
        }

    fun checkedAction(): CompoundButton.OnCheckedChangeListener =
        CheckedChangeListener { _, checked -> flashOn = checked }

    fun bindControls(flash: CompoundButton, switchCamera: View) {
        flash.isEnabled = !frontFacing
        if (frontFacing) flash.isChecked = false
        switchCamera.isSelected = frontFacing
    }

    /**
     * Takes one shot into the target file. The callback gets the shot as a Single that saves the
     * file off the main thread and emits the bitmap on it; it fails while the camera is stopped.
     */
    fun subscribe(target: File, callback: (Single<Bitmap>) -> Unit) {
        if (!started) {
            callback(Single.error(IllegalStateException("The camera is not started")))
            return
        }
        val width = if (width > 0) width else 720
        val height = if (height > 0) height else 960
        val time = System.currentTimeMillis()
        callback(Single.fromCallable {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawScene(Canvas(bitmap), width, height, time)
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()))
    }

    private fun drawScene(canvas: Canvas, width: Int, height: Int, time: Long) {
        canvas.drawColor(if (frontFacing) 0xFF37474F.toInt() else 0xFF1B5E20.toInt())
        if (flashOn) canvas.drawColor(0x40FFFFFF)
        val angle = (time % 4000L) / 4000.0 * 2 * Math.PI
        val radius = minOf(width, height) / 4f
        paint.color = Color.WHITE
        canvas.drawCircle(
            width / 2f + radius * cos(angle).toFloat(),
            height / 2f + radius * sin(angle).toFloat(),
            radius / 4f, paint
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawScene(canvas, width, height, System.currentTimeMillis())
        if (started) postInvalidateOnAnimation()
    }
}
