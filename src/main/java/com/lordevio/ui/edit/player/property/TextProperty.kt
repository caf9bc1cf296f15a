/*
 * Holds a text overlay, an editable string with a Style, placed over a span of the edit with
 * MoveProperty's transform fields, and exposes it as a FilterItem that can be parcelled. The base
 * key is always the fixed string text, so the actual content lives in the mutable text field.
 * Serialization writes and reads twelve values in one shared order, and createFilter ties the
 * overlay's filter to its id.
 */
package com.lordevio.ui.edit.player.property

import android.os.Parcel
import android.os.Parcelable
import app.util.UuidUtils
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.FilterItem
import com.lordevio.core.filter.overlay.IdentifiedFilter
import com.lordevio.ui.tools.editor.widget.text.Style

class TextProperty(
    value: String,
    style: Style = Style(),
    start: Float = 0f,
    end: Float = 1f,
    id: String = UuidUtils.randomUuid(),
    translateX: Float = 0f,
    translateY: Float = 0f,
    rotation: Float = 0f,
    skew: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    alpha: Float = 0f
) : MoveProperty<String>("text", start, end, id, translateX, translateY, rotation, skew, scaleX, scaleY, alpha),
    FilterItem, Parcelable {

    /**
     * Text is kept apart from the base key, so changing it never changes the key.
     */
    var text = value
    var style = style

    override fun createFilter(): BaseEffect {
        return IdentifiedFilter(id)
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeParcelable(style, 0)
        dest.writeFloat(start)
        dest.writeFloat(end)
        dest.writeString(id)
        dest.writeFloat(translateX)
        dest.writeFloat(translateY)
        dest.writeFloat(rotation)
        dest.writeFloat(skew)
        dest.writeFloat(scaleX)
        dest.writeFloat(scaleY)
        dest.writeFloat(alpha)
    }

    /**
     * The copy receives the same Style object rather than a new one, so the two instances hold one
     * shared Style reference.
     */
    override fun copy() = TextProperty(
        text, style, start, end, id,
        translateX, translateY, rotation, skew, scaleX, scaleY, alpha
    )

    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<Style>(Style::class.java.classLoader)!!,
        source.readFloat(),
        source.readFloat(),
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextProperty> {
            override fun createFromParcel(source: Parcel): TextProperty = TextProperty(source)
            override fun newArray(size: Int): Array<TextProperty?> = arrayOfNulls(size)
        }
    }
}
