/*
 * Asks for a rating through a MotionLayout slider whose progress selects one of five star labels
 * and drives a gradient bar. Tapping shows a send button. Submitting records the stars, opens the
 * store or a mail, and closes after a short delay. The later, never and submit actions each update
 * the rate preferences. showIfNeeded displays the dialog only when those preferences allow it and
 * past processing results are good enough.
 */
package com.lordevio.ui.dialog.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import app.util.animateHide
import app.util.animateShow
import app.util.openStore
import app.util.sendMail
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.dialog.BaseDialog
import com.lordevio.ui.dialog.rate.widget.InsideTapListener
import kotlinx.android.synthetic.main.v2_rate_dialog_fragment.*
import photo.and.video.collage.R

class RateDialog : BaseDialog(), MotionLayout.TransitionListener {

    /**
     * Filled in onViewCreated and empty before that; onTransitionChange picks among them by slider
     * progress.
     */
    private var starLabel1 = ""
    private var starLabel2 = ""
    private var starLabel3 = ""
    private var starLabel4 = ""
    private var starLabel5 = ""

    /**
     * The never-show flag is set first, so neither branch offers the dialog again. Ranges are
     * checked in order, so boundaries fall to the lower star: progress 0.2 gives 1 star, 0.6 gives
     * 3, and anything above 0.8 gives 5.
     */
    fun submitRating() {
        App.ratePreferences.setNeverShow()

        // map the slider position to a 1..5 star rating
        val rate = when (motionLayout.progress.toDouble()) {
            in (0.0..0.2) -> 1
            in (0.2..0.4) -> 2
            in (0.4..0.6) -> 3
            in (0.6..0.8) -> 4
            else -> 5
        }
        Tracker.rateStars(rate)

        // This split has its own 0.5 threshold, apart from the star count: progress 0.5 gives 3
        // stars and mail, while 0.55 gives 3 stars and the store.
        if (motionLayout.progress > 0.5f) {
            activity?.openStore()
            dismissAfterDelay()
        } else {
            activity?.sendMail()
            dismissAfterDelay()
        }
    }

    /**
     * After 400 ms it dismisses only if the dialog still exists and is showing; if the layout view
     * is already gone, nothing is scheduled.
     */
    private fun dismissAfterDelay() {
        motionLayout?.postDelayed({
            dialog?.also {
                if (it.isShowing) {
                    dismiss()
                }
            }
        }, 400L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        starLabel1 = getString(R.string.dialog_rate_star1)
        starLabel2 = getString(R.string.dialog_rate_star2)
        starLabel3 = getString(R.string.dialog_rate_star3)
        starLabel4 = getString(R.string.dialog_rate_star4)
        starLabel5 = getString(R.string.dialog_rate_star5)

        motionLayout.setTransitionListener(this)
        later.setOnClickListener {
            Tracker.rateLater()
            // Later only postpones the next showing, while never blocks it like submitting does.
            App.ratePreferences.postponeLateShow()
            dismiss()
        }
        never.setOnClickListener {
            Tracker.rateNever()
            App.ratePreferences.setNeverShow()
            dismiss()
        }
        // Runs on every view creation, so each creation is recorded for the current launch.
        App.ratePreferences.markShowedInLaunch()

        // The send button stays hidden until this tap callback first fires; each tap reassigns its
        // click listener.
        motionLayout.setOnTouchListener(object : InsideTapListener(thumbsUp) {
            override fun onTap() {
                sendReview.animateShow(150)
                sendReview.setOnClickListener {
                    submitRating()
                }
                if (motionLayout.progress > 0.5f) {
                    sendReview.setText(R.string.dialog_rate_send_review)
                } else {
                    sendReview.setText(R.string.dialog_rate_send_review)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.v2_rate_dialog_fragment, container)

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    ) {
        // Reads the dialog's own layout progress rather than the callback argument, with the same
        // bucket order as submitRating.
        progressHint.text = when (this.motionLayout.progress.toDouble()) {
            in (0.0..0.2) -> starLabel1
            in (0.2..0.4) -> starLabel2
            in (0.4..0.6) -> starLabel3
            in (0.6..0.8) -> starLabel4
            else -> starLabel5
        }

        progressGradient.progress = this.motionLayout.progress
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) =
        Unit

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ) = Unit

    /**
     * The hint is animated out when a drag begins; onTransitionChange keeps changing its text.
     */
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        progressHint.animateHide()
    }

    companion object {
        fun showIfNeeded(activity: AppCompatActivity) {
            val ratePref = App.ratePreferences
            val globalAppPref = App.preferences

            val processingSuccesses = globalAppPref.processingSuccesses
            val processingFailures = globalAppPref.processingFailures
            // && binds tighter than ||: 2 successes with 1 failure qualifies, 5 successes with 3
            // failures does not, and more than 7 successes qualifies whatever the failures.
            val successfulEnough = processingSuccesses >= 2 && processingFailures < 2 || processingSuccesses > 7
            if (ratePref.shouldShowRate() && successfulEnough) {
                RateDialog().apply {
                    show(activity.supportFragmentManager, RateDialog::class.java.name)
                }
            }
        }
    }
}
