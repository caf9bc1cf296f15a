/*
 * Loads collage grids for every cell count from 1 to 9 and checks each layout. A layout must have
 * one cell per item, with every cell non-empty and inside the unit square, areas summing to 1 and
 * no two cells overlapping.
 */
package com.lordevio.ui.collage.provider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutLoaderTest {

    /** Every count a collage can have offers layouts whose cells tile the square without overlapping. */
    @Test
    fun eachCellCountHasGridsThatTileTheSquare() {
        val loader = LayoutLoader(RuntimeEnvironment.getApplication())
        for (count in 1..9) {
            val grids = loader.loadGrids(count)
            assertFalse("layouts for $count", grids.isEmpty())
            grids.forEachIndexed { index, grid ->
                val cells = grid.cells
                assertEquals("cells of layout $index for $count", count, cells.size)
                // The 1.001 bound allows for float rounding at the right and bottom edges.
                cells.forEach { assertTrue("$it of layout $index for $count", it.left >= 0f && it.top >= 0f &&
                        it.right <= 1.001f && it.bottom <= 1.001f && !it.isEmpty) }
                // With every cell inside the square and none overlapping, a total area of 1 also
                // means there are no gaps.
                assertEquals("area of layout $index for $count", 1f, cells.sumOf { (it.width() * it.height()).toDouble() }.toFloat(), 0.01f)
                for (a in cells.indices) for (b in a + 1 until cells.size) {
                    // RectF.intersect changes the rect it is called on, so a copy is intersected.
                    val overlap = android.graphics.RectF(cells[a])
                    assertFalse("cells $a and $b of layout $index for $count overlap",
                            overlap.intersect(cells[b]) && overlap.width() > 0.01f && overlap.height() > 0.01f)
                }
            }
        }
        // more cells than nine take the nine-cell layouts
        assertEquals(loader.loadGrids(9), loader.loadGrids(12))
    }
}
