/*
 * Captures a throwable's printed stack trace, causes included, as a string.
 */
package app.util

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.stackToString(): String {
    val sw = StringWriter()
    printStackTrace(PrintWriter(sw))
    return "$sw"
}
