package com.lordevio.ui.collage.widget.touch

import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageCellView

/** A layout of collage cells whose models can swap places. */
interface CellContainer {
    fun getCellViews(): List<CollageCellView>

    /** Swaps the two models; with a null one, the cells only go back to their bounds. */
    fun swapCells(from: CellModel?, to: CellModel?)
}
