package com.lordevio.ui.collage

import com.lordevio.ui.collage.provider.Grid

interface CollageCallback {
    fun onScale(scale: Float)
    fun onProgress(progressSec: Float)
    /**
     * Position is typed Any, so implementers must check its runtime type.
     */
    fun onItemChanged(position: Any)
    fun onGridSelected(grid: Grid)

}
