/*
 * Holds a text style made of a color, a flag for a background fill, a font resource and an
 * alignment, and carries it through a Parcel as four ints in a fixed order.
 */
package com.lordevio.ui.tools.editor.widget.text

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import photo.and.video.collage.R

data class Style(
        val color: Int,
        val isFill: Boolean = false,
        val font: Int = R.font.roboto,
        val alignment: Int = View.TEXT_ALIGNMENT_CENTER
) : Parcelable {

    /**
     * Defaults to the first palette entry, with no fill.
     */
    constructor() : this(colors[0])

    /**
     * Reads the ints in the order writeToParcel writes them, where the fill flag is stored as 1 or
     * 0.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt() == 1,
            source.readInt(),
            source.readInt()
    )

    fun getVisibleColor(): Int = if (isFill) color else Color.TRANSPARENT

    /**
     * With fill on, the first and second palette entries swap, and any other color maps to the
     * second; with fill off, the style's own color is returned.
     */
    fun getContrastColor(): Int = if (isFill) when (color) {
        colors[0] -> colors[1]
        colors[1] -> colors[0]
        else -> colors[1]
    } else color

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt((if (isFill) 1 else 0))
        dest.writeInt(font)
        dest.writeInt(alignment)
    }

    override fun describeContents() = 0

    companion object {

        val colors = arrayOf(
                "#FFFFFF",
                "#000000",
                "#3897F1",
                "#70C04F",
                "#FDCB5C",
                "#FF8C2F",
                "#ED4A57",
                "#A308BB",
                "#DF8A8F"
        ).map { Color.parseColor(it) }

        @JvmField
        val CREATOR: Parcelable.Creator<Style> = object : Parcelable.Creator<Style> {
            override fun createFromParcel(source: Parcel): Style = Style(source)
            override fun newArray(size: Int): Array<Style?> = arrayOfNulls(size)
        }
    }
}
