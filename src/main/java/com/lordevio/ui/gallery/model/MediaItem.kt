package com.lordevio.ui.gallery.model

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import java.io.File

/**
 * A picked photo or video. The uri is a file uri when the media store knows the file's path, so
 * the editors and ffmpeg can read it as a path.
 */
data class MediaItem(
    val uri: Uri,
    val duration: Long,
    val type: MediaType
) : Parcelable {

    /** The model Glide loads the media from. */
    fun data(): Uri = uri

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        parcel.readLong(),
        MediaType.values()[parcel.readInt()]
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(duration)
        parcel.writeInt(type.ordinal)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem = MediaItem(parcel)

        override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)

        /**
         * The item of the row the cursor is at, from a cursor of [MediaType.query].
         */
        fun fromCursor(cursor: Cursor, type: MediaType): MediaItem {
            val path = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                .takeIf { it != -1 }?.let { cursor.getString(it) }
            val uri = if (path != null) {
                Uri.fromFile(File(path))
            } else {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val content = if (type == MediaType.Video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ContentUris.withAppendedId(content, id)
            }
            val duration = if (type == MediaType.Video) {
                cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)
                    .takeIf { it != -1 }?.let { cursor.getLong(it) } ?: 0L
            } else 0L
            return MediaItem(uri, duration, type)
        }
    }
}
