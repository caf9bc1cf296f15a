/*
 * Hosts ImageAdapter in a horizontal list and stores the texture picked last. The adapter's click
 * callback sets gradient before notifying the listener, so a listener that reads gradient sees the
 * new value.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.collage.adapter.ImageAdapter
import com.lordevio.ui.collage.enums.BackgroundTexture

/** A horizontal list of the gradient backgrounds; remembers the one picked last. */
class CollageGradientChooser @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var gradientListener: ((BackgroundTexture) -> Unit)? = null

    /**
     * Defaults to the first entry, SUNRISE, until a tap. The listener is not called for this
     * default.
     */
    var gradient: BackgroundTexture = BackgroundTexture.values()[0]
        private set

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = ImageAdapter {
            gradient = it
            gradientListener?.invoke(it)
        }
    }

    fun setGradientListener(listener: ((BackgroundTexture) -> Unit)?) {
        gradientListener = listener
    }
}
