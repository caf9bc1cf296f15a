package com.lordevio.ui.stopmo.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Lays the last frame over the camera preview (onion skin), at the alpha the layout gives. */
class CameraSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setFrame(frame: Bitmap) {
        setImageBitmap(frame)
    }
}
