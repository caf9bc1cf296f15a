package com.lordevio.ui.gallery.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The bottom sheet with the chosen videos and the Done button. It starts hidden below its place,
 * slides up on [expand] and back down on [collapse].
 */
class GalleryChooseSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var inflated = false
    private val pending = mutableListOf<() -> Unit>()

    /** Wires the sheet's own views; run once they exist. */
    var preparingAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) whenInflated(value)
        }

    private var expanded = false

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        inflated = true
        pending.toList().forEach { it() }
        pending.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!expanded) translationY = h.toFloat()
    }

    /** Runs the action now if the sheet's views exist, otherwise as soon as they do. */
    fun whenInflated(action: () -> Unit) {
        if (inflated) action() else pending += action
    }

    fun expand() {
        if (expanded) return
        expanded = true
        animate().translationY(0f).setDuration(ANIMATION_MS).start()
    }

    fun collapse() {
        if (!expanded) return
        expanded = false
        animate().translationY(height.toFloat()).setDuration(ANIMATION_MS).start()
    }

    companion object {
        private const val ANIMATION_MS = 200L
    }
}
