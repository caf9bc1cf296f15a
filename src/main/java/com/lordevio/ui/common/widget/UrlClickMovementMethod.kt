/*
 * On touch release over a URL span, decodes the link and passes it to onUrlClicked instead of
 * opening it. All other events go to LinkMovementMethod.
 */
package com.lordevio.ui.common.widget

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import java.net.URLDecoder

abstract class UrlClickMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll, then maps it to a line and a character offset.
            val textX = x - widget.totalPaddingLeft + widget.scrollX
            val textY = y - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val off = layout.getOffsetForHorizontal(layout.getLineForVertical(textY), textX.toFloat())
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                // Only the first span at the offset is used. decode turns escapes and plus signs
                // into characters, so a%20b becomes a b.
                val url = URLDecoder.decode(link[0].url, "UTF-8")
                onUrlClicked(url)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    abstract fun onUrlClicked(url: String)
}
