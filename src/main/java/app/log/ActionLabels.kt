/*
 * Builds user-visible labels. translateString maps free text to a string resource by deriving a
 * snake_case resource name, and falls back to the text itself when no resource matches. The three
 * getAction* methods assemble a title, a subtitle and an accent-colored HTML label for an Action
 * from fixed string resources. Every lookup goes through the passed Context. A null or unlisted
 * Action goes to each method's else branch instead of raising an error.
 */
package app.log

import android.content.Context
import androidx.core.content.ContextCompat
import com.lordevio.ui.router.Action
import photo.and.video.collage.R

object ActionLabels {
    /**
     * Converts text to a resource-style name. Quotes are stripped and & becomes "and". Letters are
     * lowercased, with an underscore before each uppercase letter that follows a non-uppercase
     * one. Digits are kept and any other character becomes a space. Spaces then turn into
     * underscores and runs of underscores collapse to one. Example: "Slow Motion" builds "slow
     * _motion", which ends as "slow_motion". Runs of capitals stay joined, so "HD" gives "hd".
     */
    private fun toResourceName(expression: String, prefix: String?): String {
        val base = expression.trim().replace("['\u2018]".toRegex(), "").replace("&", "and")
        var returnResource = ""
        var previousUpperCase = false
        for (i in 0 until base.length) {
            val ch = base[i]
            if (returnResource.isNotEmpty()) {
                if (Character.isLetter(ch)) {
                    // Only letters in the ASCII range are kept; other letters are dropped.
                    if ('A' <= ch && ch <= 'z') {
                        if (Character.isUpperCase(ch)) {
                            if (!previousUpperCase) returnResource += "_"
                            previousUpperCase = true
                        } else {
                            previousUpperCase = false
                        }
                        returnResource += Character.toLowerCase(ch)
                    }
                } else if (Character.isDigit(ch)) {
                    returnResource += ch
                } else {
                    returnResource += " "
                }
            } else {
                // First character only: the optional prefix is lowercased and joined with an
                // underscore, and a leading digit gets an underscore before it, since Android
                // resource names may not start with a digit.
                prefix?.let { returnResource += it.toLowerCase() + "_" }
                previousUpperCase = Character.isUpperCase(ch)
                if (Character.isDigit(ch)) returnResource += "_"
                returnResource += Character.toLowerCase(ch)
            }
        }
        returnResource = returnResource.trim()
        return returnResource.replace("\\s+".toRegex(), "_")
            .replace("_+".toRegex(), "_")
    }

    /**
     * Returns the localized string whose resource name is derived from the text, or the text
     * unchanged when getIdentifier finds no such string and returns 0.
     */
    fun translateString(context: Context, string: String): String {
        var result = string
        val resourceName = toResourceName(string, null)
        val resourceId = context.resources.getIdentifier(resourceName, "string", context.packageName)
        if (resourceId != 0) {
            result = context.getString(resourceId)
        }
        return result
    }

    /**
     * Joins the action's two tag strings with the app, video and name tags, separated by spaces;
     * null or any unlisted action gets the Slow title.
     */
    fun getActionTitle(context: Context, action: Action?) = when (action) {
        Action.Slow -> context.getString(R.string.tag_slow) + " " + context.getString(R.string.tag_slow_tiny) + " " +
                context.getString(R.string.tag_name_app) + " " +
                context.getString(R.string.tag_name_video) + " " +
                context.getString(R.string.tag_name)
        Action.Fast -> context.getString(R.string.tag_fast) + " " + context.getString(R.string.tag_fast_tiny) + " " +
                context.getString(R.string.tag_name_app) + " " +
                context.getString(R.string.tag_name_video) + " " +
                context.getString(R.string.tag_name)
        Action.Reverse -> context.getString(R.string.tag_reverse) + " " + context.getString(R.string.tag_reverse_tiny) + " " +
                context.getString(R.string.tag_name_app) + " " +
                context.getString(R.string.tag_name_video) + " " +
                context.getString(R.string.tag_name)
        Action.StopMotion -> context.getString(R.string.tag_stop) + " " + context.getString(R.string.tag_stop_tiny) + " " +
                context.getString(R.string.tag_name_app) + " " +
                context.getString(R.string.tag_name_video) + " " +
                context.getString(R.string.tag_name)
        else -> context.getString(R.string.tag_slow) + " " + context.getString(R.string.tag_slow_tiny) + " " +
                context.getString(R.string.tag_name_app) + " " +
                context.getString(R.string.tag_name_video) + " " +
                context.getString(R.string.tag_name)
    }

    fun getActionSubtitle(context: Context, action: Action?) = when (action) {
        Action.Slow -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_slow)
        Action.Fast -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_fast)
        Action.Reverse -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_reverse)
        Action.StopMotion -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_stop)
        else -> context.getString(R.string.tag_name) + "  " + context.getString(R.string.tag_name_app)
    }

    /**
     * Wraps the subtitle text of each listed action in bold and a font tag whose color is the
     * accent color int written in decimal; the result begins with a space.
     */
    fun getActionHtmlLabel(context: Context, action: Action?) =
        ContextCompat.getColor(context, R.color.accent).let { accent ->
            " <b><font color=\'" + accent + "'>" + when (action) {
                Action.Slow -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_slow)
                Action.Fast -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_fast)
                Action.Reverse -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_reverse)
                Action.StopMotion -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_stop)
                else -> context.getString(R.string.tag_name) + " " + context.getString(R.string.tag_name_app)
            } + "</font></b>"
        }
}
