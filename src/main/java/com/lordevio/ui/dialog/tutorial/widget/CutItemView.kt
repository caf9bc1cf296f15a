/*
 * Timeline frame cell for the cut tutorial. It inflates its own layout, picks a selected or
 * unselected look from an XML attribute at construction time and shows a thumbnail through Glide.
 */
package com.lordevio.ui.dialog.tutorial.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.setInvisible
import app.util.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import photo.and.video.collage.R

class CutItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.v2_tutorial_cut_timeline_item, this)
        applySelectedState(context, attrs, defStyleAttr, 0)
    }

    private fun applySelectedState(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int
    ) {
        // A view built from code with no attributes keeps whatever background and delete
        // visibility the layout defines.
        if (attrs != null) {
            val array = context.theme
                .obtainStyledAttributes(
                    attrs, R.styleable.CutItemView, defStyleAttr, defStyleRes
                )
            try {
                // The selected flag defaults to false.
                if (array.getBoolean(R.styleable.CutItemView_selected, false)) {
                    findViewById<FrameLayout>(R.id.frame)
                        .setBackgroundResource(R.drawable.v2_item_stopmo_select)
                    findViewById<ImageView>(R.id.delete)?.setVisible()
                } else {
                    findViewById<FrameLayout>(R.id.frame)
                        .setBackgroundResource(R.drawable.v2_item_stopmo_unselect)
                    // Invisible rather than gone, so the delete icon still takes up its space in
                    // the layout.
                    findViewById<ImageView>(R.id.delete)?.setInvisible()
                }

            } finally {
                // The typed array must be recycled even if a lookup throws.
                array.recycle()
            }
        }
    }

    fun setFrame(uri: Uri?) {
        // The placeholder shows until the image loads. Glide.with on the image view ties the
        // request to that view's lifecycle.
        val options = RequestOptions().placeholder(R.drawable.mini_tutorial_picasso)
        Glide.with(findViewById<ImageView>(R.id.image))
            .load(uri)
            .apply(options)
            .into(findViewById<ImageView>(R.id.image))
    }
}
