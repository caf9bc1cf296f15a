/*
 * Returns a random UUID as text, also reachable through an object.
 */
package app.util

import java.util.UUID

fun randomUuid(): String = UUID.randomUUID().toString()

object UuidUtils {
    fun randomUuid(): String = app.util.randomUuid()
}
