/*
 * Builds styled text by putting a color or font span over the first match of a target inside a
 * CharSequence, and holds small string helpers for HTML parsing, case changes in a fixed locale
 * and a test-only name suffix. Colors and fonts resolve through the application context from App,
 * so both span helpers need it to be available. TextStyleUtils forwards to the extensions for
 * callers that want static-style calls.
 */
package app.util

import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.log.CollageConfig
import com.lordevio.ui.App
import com.lordevio.ui.common.widget.TypefaceSpan
import java.util.Locale

/**
 * Only the first occurrence is spanned, and the inclusive end flag lets text inserted right after
 * the match take the color too.
 */
fun CharSequence.applyColor(target: CharSequence, @ColorRes colorRes: Int): CharSequence {
    if (target.isBlank()) return this
    if (!contains(target)) return this

    // A receiver that is already a SpannableString gets the span in place and is itself returned;
    // any other text is copied into a new one.
    val span = (this as? SpannableString ?: SpannableString(this)).apply {
        val start = indexOf(target.toString())
        val color = ContextCompat.getColor(App.getAppContext(), colorRes)
        setSpan(ForegroundColorSpan(color), start, start + target.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    return span
}

fun CharSequence.applyFont(target: CharSequence, @FontRes fontRes: Int): CharSequence {
    if (!contains(target)) return this

    // A font that fails to load leaves the text unchanged rather than throwing.
    val typeface: Typeface? = try {
        ResourcesCompat.getFont(App.getAppContext(), fontRes)
    } catch (e: Exception) {
        null
    }
    if (typeface != null) {
        val span = (this as? SpannableString ?: SpannableString(this)).apply {
            val start = indexOf(target.toString())
            setSpan(TypefaceSpan(typeface), start, start + target.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return span
    }
    return this
}

fun String.replaceSpacesWithNbsp(): String {
    return replace(" ", " ")
}

fun String.prefixDot() = ".$this"

fun String.htmlToSpanned(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
} else Html.fromHtml(this)

/**
 * Locale.ENGLISH keeps the mapping independent of the device locale.
 */
fun String.toLowerEnglish() = lowercase(Locale.ENGLISH)

fun String.appendTestSuffix() = if (CollageConfig.isRunningTest) "${this}Test" else this

fun String.toUpperEnglish() = uppercase(Locale.ENGLISH)

@JvmName("toUpperEnglishOf")
fun toUpperEnglish(text: String) = text.toUpperEnglish()

object TextStyleUtils {
    fun applyColor(text: CharSequence, target: CharSequence, @ColorRes colorRes: Int) = text.applyColor(target, colorRes)

    fun applyFont(text: CharSequence, target: CharSequence, @FontRes fontRes: Int) = text.applyFont(target, fontRes)

    fun replaceSpacesWithNbsp(text: String) = text.replaceSpacesWithNbsp()
}
