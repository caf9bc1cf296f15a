package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.adapter.IconAdapter
import com.lordevio.ui.collage.enums.CollageImage

/** A horizontal list of the picture backgrounds; remembers the one picked last. */
class CollageImageChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var imageListener: ((CollageImage) -> Unit)? = null

    var image: CollageImage = CollageImage.values()[0]
        private set

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = IconAdapter {
            image = it
            imageListener?.invoke(it)
        }
    }

    fun setImageListener(listener: ((CollageImage) -> Unit)?) {
        imageListener = listener
    }
}
