/*
 * Carries the collage editor state as one immutable Parcelable value: cell models, an optional
 * grid, the background, corner radius, distance, and the editing and loop flags. writeToParcel and
 * the Parcel constructor walk the seven fields in the same order, so adding or reordering a field
 * means changing both together. equals and hashCode cover every field and compare the floats with
 * compareTo, so state comparisons stay consistent with the hash.
 */
package com.lordevio.ui.collage.widget.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageBackground

class CollageState(
    val models: List<CellModel> = emptyList(),
    val grid: Grid? = null,
    val background: CollageBackground = CollageBackground(Color.BLACK),
    val radius: Float = 0f,
    val distance: Float = 0.25f,
    val editing: Boolean = false,
    val loop: Boolean = true
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeList writes each model through writeValue, so CellModel must be a type that Parcel
        // can write that way, such as a Parcelable.
        dest.writeList(models)
        // grid is nullable: writeParcelable records the null, and readParcelable returns null for
        // it on the way back.
        dest.writeParcelable(grid, 0)
        dest.writeParcelable(background, 0)
        dest.writeFloat(radius)
        dest.writeFloat(distance)
        dest.writeInt(if (editing) 1 else 0)
        dest.writeInt(if (loop) 1 else 0)
    }

    constructor(source: Parcel) : this(
        mutableListOf<CellModel>().apply {
            // readList fills the fresh list and uses CellModel's class loader to resolve the
            // written items.
            source.readList(this, CellModel::class.java.classLoader)
        },
        source.readParcelable(Grid::class.java.classLoader),
        source.readParcelable<CollageBackground>(CollageBackground::class.java.classLoader)!!,
        source.readFloat(),
        source.readFloat(),
        source.readInt() == 1,
        source.readInt() == 1
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollageState) return false
        if (models != other.models) return false
        if (grid != other.grid) return false
        if (background != other.background) return false
        if (radius.compareTo(other.radius) != 0) return false
        if (distance.compareTo(other.distance) != 0) return false
        if (editing != other.editing) return false
        return loop == other.loop
    }

    override fun hashCode(): Int {
        var result = models.hashCode()
        result = 31 * result + (grid?.hashCode() ?: 0)
        result = 31 * result + background.hashCode()
        result = 31 * result + radius.hashCode()
        result = 31 * result + distance.hashCode()
        result = 31 * result + (if (editing) 1 else 0)
        result = 31 * result + (if (loop) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CollageState(models=$models, grid=$grid, background=$background, radius=$radius, distance=$distance, isEditing=$editing, isLoop=$loop)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageState> =
            object : Parcelable.Creator<CollageState> {
                override fun createFromParcel(source: Parcel): CollageState = CollageState(source)
                override fun newArray(size: Int): Array<CollageState?> = arrayOfNulls(size)
            }
    }
}
