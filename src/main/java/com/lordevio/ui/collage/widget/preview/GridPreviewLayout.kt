/*
 * Maps a Grid's cells, given in relative 0..1 space, onto this view's padded content area.
 * onSizeChanged rebuilds a matrix from the padding and size. Both a size change and a new grid run
 * updateCells, which copies and maps every cell and then calls onCellsUpdated so subclasses can
 * react.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lordevio.ui.collage.provider.Grid

abstract class GridPreviewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Reassigning an equal grid skips the recomputation and the redraw.
     */
    var grid: Grid? = null
        set(value) {
            if (field != value) {
                field = value
                updateCells()
                invalidate()
            }
        }
    var bound = RectF()
    var paddingGrid = RectF()
    /**
     * Stays null until the first mapping that has a size; it holds copies, so the grid's own rects
     * are never changed.
     */
    var cells: List<RectF>? = null
    private val matrix = Matrix()


    init {
        // FrameLayout skips onDraw by default, and this enables it for subclasses.
        setWillNotDraw(false)
    }

    fun updateCells() = grid?.let { grid ->
        if (bound.width() > 0) {
            val cells = grid.cells
            if (cells != null) {
                val gridCells = ArrayList<RectF>(cells.size)
                for (cell in cells) {
                    gridCells.add(RectF(cell))
                }
                this.cells = gridCells

                // Map the grid's relative cells into view coordinates
                val size = cells.size
                for (i in 0 until size) {
                    val src = cells[i]
                    mapCell(gridCells[i], src)
                }
                onCellsUpdated()
            }
        }
    }

    /**
     * The default applies the padding matrix; overrides may transform a cell differently.
     */
    open fun mapCell(dest: RectF, src: RectF) {
        matrix.mapRect(dest, src)
    }

    open fun onCellsUpdated() {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bound.set(0F, 0F, width.toFloat(), height.toFloat())

        paddingGrid.set(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                width - paddingRight.toFloat(),
                height - paddingBottom.toFloat()
        )


        // Cells are scaled by the padded size and then shifted by the padding. On a 200x100 view
        // with 10px padding, paddingGrid is (10,10,190,90), and cell (0.5,0,1,1) maps to
        // (100,10,190,90).
        matrix.reset()
        matrix.postTranslate(paddingGrid.left, paddingGrid.top)
        matrix.preScale(paddingGrid.width(), paddingGrid.height())

        updateCells()
    }
}
