package com.lordevio.ui.collage.widget.touch

import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.lordevio.ui.collage.widget.preview.CollageCellView

/**
 * Drags the touched cell with the finger; dropped on another cell, the two swap, anywhere else it
 * goes back.
 */
class CellTouchListener(private val container: CellContainer) : View.OnTouchListener {

    private var dragged: CollageCellView? = null
    private var lastX = 0f
    private var lastY = 0f
    private val bound = RectF()

    private fun cellAt(x: Float, y: Float, except: CollageCellView? = null): CollageCellView? =
        container.getCellViews().lastOrNull {
            it != except && it.getBound(bound)?.contains(x, y) == true
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragged = cellAt(event.x, event.y)?.also {
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                    it.bringToFront()
                }
                lastX = event.x
                lastY = event.y
                return dragged != null
            }
            MotionEvent.ACTION_MOVE -> {
                dragged?.translateBy(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val from = dragged ?: return false
                dragged = null
                val to = cellAt(event.x, event.y, except = from)
                container.swapCells(from.model, to?.model)
            }
            MotionEvent.ACTION_CANCEL -> {
                dragged = null
                container.swapCells(null, null)
            }
        }
        return true
    }
}
