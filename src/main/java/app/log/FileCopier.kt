/*
 * Copies one file to another path in 1 KB chunks, returning true on success and false if opening,
 * reading or writing throws.
 */
package app.log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileCopier {
    fun copyFile(input: String, output: String): Boolean {
        var inStream: FileInputStream? = null
        var outStream: FileOutputStream? = null
        try {
            val oldFile = File(input)
            val newFile = File(output)
            inStream = FileInputStream(oldFile)
            outStream = FileOutputStream(newFile)
            val buffer = ByteArray(1024)
            var bytesRead = inStream.read(buffer)
            while (bytesRead > 0 && bytesRead != -1) {
                outStream.write(buffer, 0, bytesRead)
                bytesRead = inStream.read(buffer)
            }
            return true
        } catch (e: Exception) {
            return false
        } finally {
            if (inStream != null) {
                try {
                    inStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            if (outStream != null) {
                try {
                    outStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
