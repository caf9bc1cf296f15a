package com.lordevio.ui.collage.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordevio.ui.App
import com.lordevio.ui.collage.enums.CollageTutorial
import photo.and.video.collage.R

/**
 * A hint laid over a view of the editor. Each tutorial is shown once; a tap dismisses it.
 */
class TutorialOverlay(context: Context) : AppCompatTextView(context) {

    /** Covers the anchor view of the given constraint layout. */
    fun attachTo(layout: ConstraintLayout, anchorId: Int) {
        layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
            startToStart = anchorId
            endToEnd = anchorId
            topToTop = anchorId
            bottomToBottom = anchorId
        }
        layout.requestLayout()
    }

    companion object {
        private const val PREFERENCES = "collage_tutorials"

        private fun preferences() =
            App.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        fun shouldShow(tutorial: CollageTutorial): Boolean =
            !preferences().getBoolean(tutorial.name, false)

        /** Builds the hint and counts it as shown; a tap hands it to onDismiss. */
        fun show(
            activity: Activity,
            tutorial: CollageTutorial,
            onDismiss: (View) -> Unit
        ): TutorialOverlay {
            preferences().edit().putBoolean(tutorial.name, true).apply()
            return TutorialOverlay(activity).apply {
                setText(tutorial.textRes)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(activity, android.R.color.white))
                setBackgroundColor(ContextCompat.getColor(activity, R.color.collage_block_shadow))
                setOnClickListener { onDismiss(it) }
            }
        }
    }
}
