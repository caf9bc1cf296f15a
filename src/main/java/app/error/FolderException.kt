/*
 * Builds an exception whose message describes a failed directory operation.
 */
package app.error

import app.util.stackToString
import java.io.File

class FolderException(message: String) : Exception(message) {

    companion object {

        /**
         * The message records the directory path, whether it exists, the attempted path and the
         * cause's full stack trace.
         */
        fun create(directory: File, pathFile: String, e: Throwable): FolderException {
            return FolderException("Folder: "+directory.getPath()+
                    "\n IsExist: "+directory.exists()+
                    "\nCreatedPath: "+pathFile+"\n "+ e.stackToString())
        }
    }
}
