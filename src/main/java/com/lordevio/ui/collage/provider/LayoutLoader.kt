/*
 * Reads the collage layouts from a JSON raw resource once, when the loader is built, and turns
 * them into grids on request. Gson maps the JSON into Layouts, keyed by cell count as a string,
 * whose slots each hold an origin and a size. loadGrids picks the list for a count, and toGrid
 * turns each slot into a RectF cell.
 */
package com.lordevio.ui.collage.provider

import android.content.Context
import android.graphics.RectF
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import photo.and.video.collage.R
import kotlin.math.min

/**
 *
 *         Methods for loading all available collage models
 *
 *         All of the models are stored in the raw resource [R.raw.collage_layouts]
 */
class LayoutLoader(private val context: Context) {

    /**
     * The whole resource is read and parsed here, so the constructor does the I/O and throws any
     * parse error.
     */
    private val layouts = context.resources.openRawResource(R.raw.collage_layouts)
        .bufferedReader()
        .use { it.readText() }
        .let { Gson().fromJson(it, Layouts::class.java) }

    /**
     * Counts 0 and 1 never touch the JSON. Larger counts are capped at 9, so 12 looks up key "9".
     * A missing key throws IllegalStateException with an empty message.
     */
    fun loadGrids(cellCount: Int): List<Grid> = when (cellCount) {
        0 -> listOf(Grid.empty())
        1 -> listOf(Grid.single())
        else -> (layouts.layouts[min(cellCount, 9).toString()] ?: error("")).map { toGrid(it) }
    }

    data class Layouts(@SerializedName(value = "layouts") val layouts: Map<String, List<Layout>>)

    data class Layout(@SerializedName(value = "slots") val slots: List<Slot>)

    data class Slot(
        @SerializedName(value = "width") val width: Float,
        @SerializedName(value = "height") val height: Float,
        @SerializedName(value = "origin") val origin: Position
    ) {
        data class Position(
            @SerializedName(value = "x") val x: Float,
            @SerializedName(value = "y") val y: Float
        )
    }

    companion object {

        /** Converts the slots of a layout into the cell rects of a grid */
        fun toGrid(layout: Layout): Grid = layout.slots.map {
            val left = it.origin.x
            val top = it.origin.y
            // An origin of (0.5, 0) with width 0.5 and height 1 gives RectF(0.5, 0, 1, 1).
            RectF(left, top, left + it.width, top + it.height)
        }.let(::Grid)
    }
}
