package com.lordevio.ui.collage.processing

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.log.UriPathResolver
import com.lordevio.ui.App
import com.lordevio.ui.gallery.model.MediaItem

/**
 * One cell of a collage export: the media, its rect in output pixels, the user's zoom and its pan
 * offset in output pixels.
 */
class CollageItem(
    val image: MediaItem,
    val rect: RectF,
    val scale: Float,
    val offsetX: Int,
    val offsetY: Int
) : Parcelable {

    /** The media's file path, for ffmpeg; the uri itself when it resolves to no file. */
    val path: String
        get() = UriPathResolver.getPathFromUri(App.context, image.uri) ?: image.uri.toString()

    val durationMs: Long
        get() = image.duration

    constructor(source: Parcel) : this(
        source.readParcelable<MediaItem>(MediaItem::class.java.classLoader)!!,
        source.readParcelable<RectF>(RectF::class.java.classLoader)!!,
        source.readFloat(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, 0)
        dest.writeParcelable(rect, 0)
        dest.writeFloat(scale)
        dest.writeInt(offsetX)
        dest.writeInt(offsetY)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollageItem> = object : Parcelable.Creator<CollageItem> {
            override fun createFromParcel(source: Parcel): CollageItem = CollageItem(source)
            override fun newArray(size: Int): Array<CollageItem?> = arrayOfNulls(size)
        }
    }
}
