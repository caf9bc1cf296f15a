/*
 * Inflates the pro-description layout and fills two feature rows with counts taken from the Frame
 * and Filter enums. Each count is one less than the number of enum constants. It is formatted
 * through a plural resource and then split into a headline word and a trailing label.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.core.items.Filter
import com.lordevio.core.items.Frame
import kotlinx.android.synthetic.main.v2_layout_pro_description.view.*
import photo.and.video.collage.R

/* Class providing ui of feature list */
class DescribeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.v2_layout_pro_description, this)
        bindFeatureTexts()
    }

    /** Set text for each features  */
    private fun bindFeatureTexts() {
        // set frame count
        val framesText = resources.getQuantityString(
            R.plurals.number_of_frames, Frame.values().size - 1, Frame.values().size - 1
        )
        // The plural text is split on spaces. The first word goes to the main view and the last
        // word to the sub view, so with 13 constants a text such as "12 frames" gives "12" and
        // "frames". Any middle words are dropped.
        val frameWords = framesText.split(" ")
        feature1Main?.text = frameWords[0]
        feature1Sub?.text = frameWords[frameWords.size - 1]

        // set filter count
        val filtersText = resources.getQuantityString(
            R.plurals.number_of_filters, Filter.values().size - 1, Filter.values().size - 1
        )
        // Uses the same split as the frame text.
        val filterWords = filtersText.split(" ")
        feature2Main?.text = filterWords[0]
        feature2Sub?.text = filterWords[filterWords.size - 1]
    }
}
