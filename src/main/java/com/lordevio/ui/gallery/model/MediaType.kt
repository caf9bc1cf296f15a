package com.lordevio.ui.gallery.model

import android.content.Context
import android.database.Cursor
import app.util.queryImages
import app.util.queryVideos

enum class MediaType {
    Video,
    Image;

    /** The device's media of this type, newest first. */
    fun query(context: Context): Cursor? = when (this) {
        Video -> context.queryVideos()
        Image -> context.queryImages()
    }
}
