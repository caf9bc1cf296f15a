package app.log

import android.content.Context
import android.net.Uri

object UriPathResolver {
    /*
     * Gets the file path of the given Uri.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        // Delegates entirely to FilePathResolver and passes its nullable result through.
        return FilePathResolver.getPath(context, uri)
    }
}
