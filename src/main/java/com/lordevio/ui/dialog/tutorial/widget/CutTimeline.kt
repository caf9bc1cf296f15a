/*
 * Row of tutorial frame cells inflated from a fixed layout. setFrames loads one image into every
 * cell.
 */
package com.lordevio.ui.dialog.tutorial.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import photo.and.video.collage.R

class CutTimeline @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.v2_tutorial_cut_timeline, this)
    }

    fun setFrames(uri: Uri?) {
        // The same uri goes to all six cells, including cutFrame2replace, so every cell shows the
        // identical frame image.
        findViewById<CutItemView>(R.id.cutFrame1).setFrame(uri)
        findViewById<CutItemView>(R.id.cutFrame2).setFrame(uri)
        findViewById<CutItemView>(R.id.cutFrame3).setFrame(uri)
        findViewById<CutItemView>(R.id.cutFrame4).setFrame(uri)
        findViewById<CutItemView>(R.id.cutFrame5).setFrame(uri)
        findViewById<CutItemView>(R.id.cutFrame2replace).setFrame(uri)
    }
}
