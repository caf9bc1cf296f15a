/*
 * Forwards log messages and exceptions to Firebase Crashlytics, catching and printing anything the
 * call throws so the caller never sees it; logObject discards its argument.
 */
package app.log

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashLogger {
    fun logMessage(message: String) {
        try {
            FirebaseCrashlytics.getInstance().log(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun logObject(obj: Any?) {
        // Intentionally does nothing.
    }

    fun logException(throwable: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
