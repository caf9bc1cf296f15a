/*
 * Kotlin extension and top-level helpers for Android views and fragments: visibility and dimming,
 * fade animations, on-screen bounds, inner width, clickable substrings in a TextView, system-bar
 * inset padding, the soft keyboard and snackbars. Many functions are one-line aliases that forward
 * to a single implementation, and many accept a nullable receiver and do nothing when it is null.
 * Each @JvmName marks one of a pair, an extension and a top-level function that share a JVM
 * signature, and the rename is what lets both compile.
 */
package app.util

import android.animation.Animator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

/**
 * A null view leaves outRect and location untouched. The drawing rect is in the view's own
 * coordinates, so shifting it by the screen location gives screen bounds: an unscrolled 50×30 view
 * at screen position (100, 200) yields Rect(100, 200, 150, 230).
 */
fun getRectOnScreen(
    view: View?,
    outRect: Rect,
    location: IntArray
) {
    view ?: return
    view.getDrawingRect(outRect)
    view.getLocationOnScreen(location)
    outRect.offset(location[0], location[1])
}

/**
 * undimView later sets alpha to 1 and clickable to true; it doesn't restore earlier values.
 */
fun View?.dimView() {
    this?.alpha = 0.2F
    this?.isClickable = false
}

fun View.getScreenRect(): Rect {
    val outRect = Rect()
    getRectOnScreen(this, outRect, IntArray(2))
    return outRect
}

@JvmName("getRectOnScreenOf")
fun View?.getRectOnScreen(outRect: Rect, location: IntArray) = getRectOnScreen(this, outRect, location)

@JvmName("getScreenRectOf")
fun getScreenRect(view: View): Rect = view.getScreenRect()

fun View?.undimView() {
    this?.alpha = 1F
    this?.isClickable = true
}

/**
 * colorsId is an attribute index whose value must be an array resource, and if the attribute has
 * no such value, defaultColor itself is returned. Entries with no value read as 0, and the nested
 * array is recycled before its colors are returned.
 */
fun TypedArray.getColorArray(
    context: Context,
    colorsId: Int,
    defaultColor: IntArray
): IntArray {
    val id = getResourceId(colorsId, -1)
    return if (id != -1) {
        val array = context.resources.obtainTypedArray(id)
        val colors: IntArray = IntArray(array.length()) { index ->
            array.getColor(index, 0)
        }
        array.recycle()
        colors

    } else {
        defaultColor
    }
}

fun View?.setGone() {
    this?.visibility = View.GONE
}

/**
 * Once the fade ends the view is GONE but keeps alpha 0, which is why animateShow resets alpha
 * only for GONE views. The listener stays on the view's animator until another call replaces or
 * clears it.
 */
fun View.animateGone(duration: Long = 300L) {
    animate()
        .setDuration(duration)
        .alpha(0f)
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                setGone()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        .start()
}

fun MenuItem?.gone() {
    this?.isVisible = false
}

fun View?.setInvisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * The result is zero or negative before layout, while width is still 0; for example, a width of
 * 300 with 16 px padding on each side gives 268.
 */
fun View.getInnerWidth() = this.width - this.paddingLeft - this.paddingRight

@JvmName("getInnerWidthOf")
fun getInnerWidth(view: View) = view.getInnerWidth()

/**
 * INVISIBLE, GONE and a null receiver all count as not visible.
 */
fun View?.isVisible(): Boolean {
    return this?.visibility == View.VISIBLE
}

/**
 * This replaces any earlier click listener. crossinline is needed because onClick runs inside the
 * listener lambda, where a non-local return isn't allowed.
 */
inline fun View.setOnClick(crossinline onClick: () -> Unit) {
    setOnClickListener {
        onClick()
    }
}

inline fun View.setClickAction(crossinline onClick: () -> Unit) = setOnClick(onClick)


fun ImageView.loadImage(model: Any) {
    Glide.with(context).load(model).into(this)
}


/**
 * Each span's callback receives that link's position in links. The cast in onClick relies on the
 * final setText with BufferType.SPANNABLE, and LinkMovementMethod is what routes touches to the
 * spans.
 */
fun TextView.setLinks(
    text: String,
    links: List<String>,
    callback: (linkIndex: Int) -> Unit,
) {
    setText(text)
    val spannableString = SpannableString(text)

    for (index in links.indices) {
        val link = links[index]
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Clear the selection left by the click before notifying
                val selection = (textView as TextView).text as Spannable
                Selection.setSelection(selection, 0)
                textView.invalidate()
                callback(index)
            }
        }
        // Only the first occurrence of each link string gets a span; a link not in the text gets none.
        val startIndexOfLink = text.indexOf(link)
        if (startIndexOfLink >= 0) spannableString.setSpan(
            clickableSpan, startIndexOfLink, startIndexOfLink + link.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun TextView.setClickableLinks(text: String, links: List<String>, callback: (linkIndex: Int) -> Unit) =
    setLinks(text, links, callback)

fun TextView.setResourceColor(colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

fun TextView.setResourceFont(fontRes: Int) {
    typeface = ResourcesCompat.getFont(context, fontRes)
}

fun MenuItem?.show() {
    this?.isVisible = true
}

fun View?.setVisible() {
    this?.visibility = View.VISIBLE
}

fun View?.visible() = setVisible()

@JvmName("setVisibleOf")
fun setVisible(view: View?) = view.setVisible()

@JvmName("setGoneOf")
fun setGone(view: View?) = view.setGone()

fun View?.gone() = setGone()

/**
 * Hiding uses GONE, so passing false leaves an INVISIBLE view as it is, while passing true makes
 * an INVISIBLE view VISIBLE.
 */
fun View?.toggleVisibility(visible: Boolean) {
    if (visible) {
        if (!isVisible()) setVisible()
    } else {
        if (isVisible()) setGone()
    }
}

/**
 * A view that is INVISIBLE keeps its alpha and only appears once the fade ends and setVisible
 * runs.
 */
fun View.animateShow(duration: Long = 300L) {
    // A gone view starts fully transparent so it can fade in
    if (visibility == View.GONE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate()
        .setDuration(duration)
        .alpha(1f)
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                setVisible()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        .start()
}

/**
 * animateVisible and fadeIn forward to animateShow; animateHide and fadeOut forward to
 * animateGone.
 */
fun View.animateVisible(duration: Long = 300L) = animateShow(duration)

fun View.fadeIn(duration: Long = 300L) = animateShow(duration)

fun View.animateHide(duration: Long = 300L) = animateGone(duration)

fun View.fadeOut(duration: Long = 300L) = animateGone(duration)

/**
 * Like animateGone, but the view ends INVISIBLE and so keeps its place in the layout. The listener
 * an earlier fade left on the animator is cleared first.
 */
fun View.animateInvisible(duration: Long = 300L) {
    animate()
        .setDuration(duration)
        .alpha(0f)
        .setListener(null)
        .withEndAction { setInvisible() }
        .start()
}

fun View?.setVisibleOrInvisible(visible: Boolean) {
    if (visible) {
        setVisible()
    } else {
        setInvisible()
    }
}


/**
 * Pads the view by the system bars' insets, on top of its own padding.
 */
fun View.applyWindowInsets() {
    // The padding is captured once here, so each inset dispatch adds to the original values
    // instead of piling up; the insets are returned unconsumed so child views still receive them.
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.setPadding(
            left + insets.systemWindowInsetLeft, top + insets.systemWindowInsetTop,
            right + insets.systemWindowInsetRight, bottom + insets.systemWindowInsetBottom
        )
        insets
    }
    // Asks for a new dispatch so the listener runs even if insets were already delivered.
    ViewCompat.requestApplyInsets(this)
}

/**
 * Does nothing without a view; otherwise it takes focus and forces the keyboard open, and any
 * exception is printed and swallowed.
 */
fun View?.showKeyboard() {
    if (this != null && context != null) {
        try {
            requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * An action is added only when actionText isn't null.
 */
fun showSnackbarOnView(
    view: View?,
    message: String,
    actionText: String?,
    listener: View.OnClickListener?,
    duration: Int
) {
    view?.let {
        val snackbar = Snackbar.make(it, message, duration)
        if (actionText != null) snackbar.setAction(actionText, listener)
        snackbar.show()
    }
}

fun Fragment.showSnackbarOnFragment(message: String) = showSnackbarOnFragment(this, message)

/**
 * Nothing is shown when the fragment or its view is null, as happens before onCreateView or after
 * onDestroyView.
 */
fun showSnackbarOnFragment(
    fragment: Fragment?,
    message: String,
    actionText: String? = null,
    listener: View.OnClickListener? = null,
    duration: Int = Snackbar.LENGTH_SHORT
) {
    fragment?.view?.let {
        showSnackbarOnView(it, message, actionText, listener, duration)
    }
}
