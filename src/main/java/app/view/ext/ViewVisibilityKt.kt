/*
 * Shows a view or hides it as GONE, so it takes no layout space.
 */
package app.view.ext

import android.view.View

inline fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
