/*
 * Holds the state of one collage cell (the media item it shows, its layout rectangle, and the
 * user's zoom and pan) and carries it across a Parcel. The Parcel constructor reads the six fields
 * in exactly the order writeToParcel writes them, so the two must change together. Equality and
 * the hash cover every field, including the mutable scale and offsets, so changing those on an
 * instance changes its equality and hash.
 */
package com.lordevio.ui.collage.widget.models

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.util.randomUuid
import com.lordevio.ui.gallery.model.MediaItem

class CellModel(
  private val cellId: String = randomUuid(),
  val item: MediaItem,
  val bound: RectF = RectF(),
  var scale: Float = 1f,
  var offsetX: Float = 0f,
  var offsetY: Float = 0f
) : Parcelable {

  val id: String
    get() = cellId

  /**
   * Each !! throws if that parcel slot holds null; writeToParcel only writes the non-null id, item
   * and bound properties there.
   */
  constructor(source: Parcel) : this(
    source.readString()!!,
    source.readParcelable<MediaItem>(MediaItem::class.java.classLoader)!!,
    source.readParcelable<RectF>(RectF::class.java.classLoader)!!,
    source.readFloat(),
    source.readFloat(),
    source.readFloat()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(cellId)
    dest.writeParcelable(item, 0)
    dest.writeParcelable(bound, 0)
    dest.writeFloat(scale)
    dest.writeFloat(offsetX)
    dest.writeFloat(offsetY)
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CellModel) return false
    // Floats are compared with compareTo rather than ==, so NaN equals NaN and 0f differs from
    // -0f, which matches the toBits hashing below.
    return cellId == other.cellId &&
        item == other.item &&
        bound == other.bound &&
        scale.compareTo(other.scale) == 0 &&
        offsetX.compareTo(other.offsetX) == 0 &&
        offsetY.compareTo(other.offsetY) == 0
  }

  override fun hashCode(): Int {
    var result = cellId.hashCode()
    result = result * 31 + item.hashCode()
    result = result * 31 + bound.hashCode()
    result = result * 31 + scale.toBits()
    result = result * 31 + offsetX.toBits()
    result = result * 31 + offsetY.toBits()
    return result
  }

  override fun toString() = buildString {
    append("CellModel(")
    append("id=$cellId, ")
    append("item=$item, ")
    append("bound=$bound, ")
    append("scale=$scale, ")
    append("offsetX=$offsetX, ")
    append("offsetY=$offsetY")
    append(")")
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CellModel> = object : Parcelable.Creator<CellModel> {
      override fun createFromParcel(source: Parcel): CellModel = CellModel(source)
      override fun newArray(size: Int): Array<CellModel?> = arrayOfNulls(size)
    }
  }
}
