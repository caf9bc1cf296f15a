/*
 * Builds a row of two text tabs in code and keeps one of them highlighted. A tap first restyles
 * the tabs through selectTab and then reports the tapped index to the listener. selectTab itself
 * never calls the listener, so the pager can move the highlight without being called back.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import photo.and.video.collage.R

/**
 * The library's two tabs (suggested collections, device music). A tap reports its position; the
 * pager keeps the selection in step through selectTab.
 */
class AudioTabsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var positionListener: ((Int) -> Unit)? = null
    private val tabs: List<TextView>

    init {
        orientation = HORIZONTAL
        tabs = listOf(R.string.audio_tab_suggested, R.string.audio_tab_my_music).mapIndexed { index, title ->
            TextView(context).apply {
                setText(title)
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setOnClickListener {
                    selectTab(index, true)
                    positionListener?.invoke(index)
                }
                // Width 0 with weight 1 splits the row evenly between the two tabs.
                addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
        }
        // Starts on tab 0 without animation; the listener is still unset here, so nothing is
        // reported.
        selectTab(0, false)
    }

    fun setOnPositionChangedListener(listener: ((Int) -> Unit)?) {
        positionListener = listener
    }

    /**
     * A position outside 0..1 leaves every tab unselected, at half alpha with white text.
     */
    fun selectTab(position: Int, animate: Boolean) {
        val accent = ContextCompat.getColor(context, R.color.accent)
        tabs.forEachIndexed { index, tab ->
            val selected = index == position
            tab.isSelected = selected
            val alpha = if (selected) 1f else 0.5f
            if (animate) tab.animate().alpha(alpha).start() else tab.alpha = alpha
            tab.setTextColor(if (selected) accent else Color.WHITE)
        }
    }
}
