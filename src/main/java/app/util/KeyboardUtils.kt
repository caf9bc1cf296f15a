/*
 * Hides the soft keyboard for a view's window or a fragment's view, and toggles it with
 * SHOW_FORCED. Each call does nothing when the view, fragment, context or input service is
 * missing.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboard() {
    view?.hideKeyboard()
}

fun toggleKeyboard(fragment: Fragment?) {
    fragment?.run {
        context?.run {
            getSystemService(Context.INPUT_METHOD_SERVICE).let {
                (it as? InputMethodManager)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }
}
