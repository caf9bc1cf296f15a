package com.lordevio.ui.collage

import com.lordevio.ui.collage.provider.Grid

interface CollageCallback {
    fun onDistanceChanged(distance: Float)
    fun onRadiusChanged(radius: Float)
    /**
     * Background is typed Any, so implementers must check its runtime type.
     */
    fun onBackgroundChanged(background: Any)
    fun onGridSelected(grid: Grid)

}
