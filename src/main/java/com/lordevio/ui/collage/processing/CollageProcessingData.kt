package com.lordevio.ui.collage.processing

import android.os.Parcel
import android.os.Parcelable
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.gallery.model.MediaType

/**
 * What a collage export needs: every cell in output pixels, the loop flag, the corner radius in
 * output pixels, the spacing, the background and the output size.
 */
class CollageProcessingData(
    val rects: List<CollageItem>,
    val loop: Boolean,
    val radius: Float,
    val spacing: Float,
    val background: CollageBackground,
    val width: Int,
    val height: Int
) : Parcelable {

    /** Every cell; the frame image gets a hole for each. */
    val shapes: List<CollageItem>
        get() = rects

    /** The photo cells, drawn into the frame image under its holes. */
    val items: List<CollageItem>
        get() = rects.filter { it.image.type != MediaType.Video }

    /** The video cells, the inputs of the ffmpeg export. */
    val videoItems: List<CollageItem>
        get() = rects.filter { it.image.type == MediaType.Video }

    val borderWidth: Float
        get() = spacing

    val cornerRadius: Float
        get() = radius

    /** The longest video; the export lasts that long. 0 without videos. */
    val durationMs: Long
        get() = videoItems.maxOfOrNull { it.durationMs } ?: 0L

    /** A collage of photos only is a still picture, kept with the user's pictures. */
    val isPublic: Boolean
        get() = videoItems.isEmpty()

    /**
     * The frame image must be laid over the videos unless the plain base colour already shows
     * everything between them: photos, rounded corners or a picture/gradient background need it.
     */
    val needsFrame: Boolean
        get() = items.isNotEmpty() || cornerRadius > 0f || !background.hasColor

    /** The base canvas colour for ffmpeg's color source: the background colour, else black. */
    val baseColor: String
        get() = String.format("0x%06X", (background.color ?: 0) and 0xFFFFFF)

    constructor(source: Parcel) : this(
        source.createTypedArrayList(CollageItem.CREATOR)!!,
        source.readInt() == 1,
        source.readFloat(),
        source.readFloat(),
        source.readParcelable<CollageBackground>(CollageBackground::class.java.classLoader)!!,
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(rects)
        dest.writeInt(if (loop) 1 else 0)
        dest.writeFloat(radius)
        dest.writeFloat(spacing)
        dest.writeParcelable(background, 0)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageProcessingData> =
            object : Parcelable.Creator<CollageProcessingData> {
                override fun createFromParcel(source: Parcel): CollageProcessingData =
                    CollageProcessingData(source)

                override fun newArray(size: Int): Array<CollageProcessingData?> = arrayOfNulls(size)
            }
    }
}
