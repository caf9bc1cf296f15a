/*
 * Stores the result of the last command run in SharedPreferences under four keys and reads it back
 * as a State. Writes use apply(), so they reach memory at once and disk in the background.
 */
package app.ffmpeg.command

import android.content.SharedPreferences
import com.lordevio.core.ffmpeg.entity.State

class CommandStateStore(
        private val preferences: SharedPreferences
) {
    /**
     * saveError and saveOutput each leave the other's key in place, so calling this between runs
     * keeps getState from pairing a new status with an old output or error code.
     */
    fun clear() {
        preferences.edit().remove("command_id")
                .remove("command_status")
                .remove("command_output")
                .remove("command_error")
                .apply()
    }

    fun saveError(id: Long, errorCode: Int) {
        preferences.edit().putLong("command_id", id)
                .putBoolean("command_status", false)
                .putInt("command_error", errorCode)
                .apply()
    }

    fun saveOutput(id: Long, output: String?) {
        preferences.edit().putLong("command_id", id)
                .putBoolean("command_status", true)
                .putString("command_output", output)
                .apply()
    }

    /**
     * Returns null unless both the id and the status exist and the id isn't -1; a missing output
     * gives a null message, and a missing error gives code -1.
     */
    fun getState(): State? {
        return if (
                preferences.contains("command_id")
                && preferences.contains("command_status")
        ) {
            val id = preferences.getLong("command_id", -1)
            if (id != -1L) {
                State(
                        timeMs = id,
                        isActive = preferences.getBoolean("command_status", false),
                        message = preferences.getString("command_output", null),
                        code = preferences.getInt("command_error", -1)
                )
            } else {
                null
            }
        } else {
            null
        }
    }

}
