package com.lordevio.ui.tools.widget.bottom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Bottom panel that slides up over the editor. prepare()/show() open it (onAttach, then
 * openListener); close() applies and cancel()/hide() dismiss it (onDetach, then closeListener).
 * Starts hidden.
 */
open class AudioEditContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var closeListener: (() -> Unit)? = null
    var openListener: (() -> Unit)? = null

    var isOpened: Boolean = false
        private set

    init {
        visibility = GONE
        isClickable = true
    }

    /** Opens the panel; a panel that is already open stays as it is. */
    fun prepare() {
        if (isOpened) return
        isOpened = true
        animate().cancel()
        visibility = VISIBLE
        translationY = if (height > 0) height.toFloat() else resources.displayMetrics.heightPixels / 3f
        animate().translationY(0f).setDuration(ANIMATION_MS).start()
        onAttach()
        openListener?.invoke()
    }

    fun show() = prepare()

    /** Dismisses the panel; a panel that is not open stays as it is. */
    fun hide() {
        if (!isOpened) return
        isOpened = false
        animate().cancel()
        animate().translationY(height.toFloat()).setDuration(ANIMATION_MS)
            .withEndAction { if (!isOpened) visibility = GONE }
            .start()
        onDetach()
        closeListener?.invoke()
    }

    /** Applies the panel's edit and dismisses it. */
    open fun close() = hide()

    /** Dismisses the panel without applying it. */
    open fun cancel() = hide()

    open fun onAttach() {}

    open fun onDetach() {}

    private companion object {
        const val ANIMATION_MS = 250L
    }
}
