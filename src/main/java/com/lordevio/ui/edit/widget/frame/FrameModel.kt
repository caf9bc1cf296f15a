package com.lordevio.ui.edit.widget.frame

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/**
 * One tile of a frame strip: the video frame at [frameTimeMicros] of [source], standing for the
 * composite time [startMs]..[endMs]. [left] and [right] are its pixel edges along the strip (the
 * leading spacer not counted); [width] includes the [spacing] that follows the last tile of a
 * segment.
 */
data class FrameModel(
    val source: Uri,
    val frameTimeMicros: Long,
    val startMs: Long,
    val endMs: Long,
    val left: Int,
    val width: Int,
    val height: Int,
    val spacing: Int,
    val isLast: Boolean,
    val isSegment: Boolean,
    val isRemovable: Boolean
) {

    val right: Int
        get() = left + width

    /**
     * Tiles are the same item when they show the same frame of the same source; reordered
     * segments are then reported as moves.
     */
    class FrameDiffCallback(
        private val newList: List<FrameModel>,
        private val oldList: List<FrameModel>?
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList?.size ?: 0

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList!![oldItemPosition]
            val new = newList[newItemPosition]
            return old.source == new.source && old.frameTimeMicros == new.frameTimeMicros
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList!![oldItemPosition] == newList[newItemPosition]
    }
}
