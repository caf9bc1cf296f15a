/*
 * Wraps a media URI and reads its path and duration from it when constructed; only the URI is
 * written to a parcel, and equality compares the URI alone.
 */
package com.lordevio.ui.edit.player

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.lordevio.ui.App

import app.util.VideoMetadata

data class Source(val uri: Uri) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!)

    val path = uri.path
    /**
     * Queried through VideoMetadata on every construction, including unparcelling and each Source
     * that SourceComposite.merge creates, rather than restored from the parcel.
     */
    val durationMs = VideoMetadata.getDuration(App.getAppContext(), uri, 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            return Source(parcel)
        }

        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }
}
