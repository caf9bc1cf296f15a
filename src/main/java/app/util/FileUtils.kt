/*
 * Deletes files and directory trees under a filter, clears directory contents, asks the media
 * scanner to index a file and renames edited files with a final_ prefix. deleteFile does the work.
 * The bulk helpers call it on each direct child of a directory and ignore its result.
 */
package app.util

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import app.mode.switchmap.Directory.Editing
import app.mode.switchmap.FileFilters
import java.io.File

/**
 * A missing target counts as deleted, and a file the filter rejects returns false. Each delete
 * attempt is passed to callback with its outcome.
 */
fun File.deleteFile(filter: (File) -> Boolean = FileFilters.acceptAll(),
                    callback: ((File, Boolean) -> Unit)? = null): Boolean {
    if (!exists()) {
        return true
    }
    if (isFile) {
        return if (filter(this)) {
            val deleted = delete()
            callback?.invoke(this, deleted)
            deleted
        } else {
            false
        }
    } else if (isDirectory) {
        // If listing fails, nothing is deleted and false is returned.
        val files = listFiles()?:return false
        var allDeleted = true
        for (f: File in files) {
            if(filter(f)) {
                if (f.isFile) {
                    val deleted = f.delete()
                    callback?.invoke(f, deleted)
                    allDeleted = allDeleted && deleted
                } else if (f.isDirectory) {
                    // The non-short-circuit and keeps recursing into later subdirectories after an
                    // earlier failure.
                    allDeleted = allDeleted and f.deleteFile(filter, callback)
                }
            }
        }
        // The directory itself is not filtered. Removing it fails while any rejected child
        // remains, which makes the result false.
        val deleted = delete()
        callback?.invoke(this, deleted)
        allDeleted = allDeleted && deleted
        return allDeleted
    }
    return false
}

@JvmName("deleteFileAt")
fun deleteFile(file: File): Boolean = file.deleteFile()

fun File.deleteFilesMatching(filter: (File) -> Boolean) {
    if(!exists()) return
    listFiles()?.forEach { single ->
        single.deleteFile(filter)
    }
}

fun File.deleteFilesInside() {
    if(!exists()) return
    listFiles()?.forEach {
        it.deleteFile()
    }
}

fun File.deleteEmptyFiles() {
    if(!exists()) return
    listFiles()?.forEach {
        if(it.isEmptyFile()) {
            it.deleteFile()
        }
    }
}

fun File.isEmptyFile() = length() == 0L

/**
 * Scan failures are only printed, and the completion result is ignored.
 */
fun File.scanMedia(context: Context) {
    try {
        MediaScannerConnection.scanFile(context,
            arrayOf(path), null,
            EmptyScanListener
        )
    }catch (e: Exception) {
        e.printStackTrace()
    }
}

object FileUtils {
    fun scanMedia(file: File, context: Context) = file.scanMedia(context)
}

private object EmptyScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}

/**
 * returns the original uri if something goes wrong
 */
fun renameToFinal(uri: Uri?): Uri? {
    val path = uri?.path
    if (path == null || !path.endsWith(Editing.fileSuffix()))
        return uri
    val file = File(path)
    // Example: "/a/clip" plus the suffix becomes "/a/final_clip" plus the suffix. With no slash,
    // lastSlash is -1, so the directory is empty and the name is the whole path.
    val lastSlash = path.lastIndexOf('/')
    val directory = path.substring(0, lastSlash + 1)
    val name = path.substring(lastSlash + 1, path.length)
    val newFile = File(directory + "final_" + name)
    return if (file.renameTo(newFile)) {
        Uri.fromFile(newFile)
    } else uri
}

@JvmName("renameUriToFinal")
fun Uri?.renameToFinal(): Uri? = renameToFinal(this)
