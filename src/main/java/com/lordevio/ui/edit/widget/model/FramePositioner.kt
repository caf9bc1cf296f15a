package com.lordevio.ui.edit.widget.model

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.edit.widget.frame.FrameModel

/**
 * Works out how far a frame strip is scrolled: the strip starts with a spacer half the screen
 * wide, then the frames at their left offsets.
 */
class FramePositioner(context: Context, private val layoutManager: LinearLayoutManager) {

    private val spacerWidth = context.displayWidth() / 2

    /**
     * The scroll in pixels from the leading spacer's left edge to the strip's left edge, read from
     * the first child laid out; 0 when nothing is laid out.
     */
    fun positionOf(frames: List<FrameModel>?): Int {
        val child = layoutManager.getChildAt(0) ?: return 0
        val position = layoutManager.getPosition(child)
        val list = frames.orEmpty()
        val childStart = when {
            position <= 0 -> 0
            position - 1 < list.size -> spacerWidth + list[position - 1].left
            else -> spacerWidth + (list.lastOrNull()?.right ?: 0)
        }
        return childStart - layoutManager.getDecoratedLeft(child)
    }
}
