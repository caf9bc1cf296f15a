/*
 * Runs an auto-advancing story header. StoryProvider supplies stories, and storiesIndicator times
 * each one and calls back to move forward or back. Each callback takes the next or previous Story
 * from the provider, and setCurrent loads its title and two images. Pressing pauses the timer. A
 * release within 300 ms counts as a tap that jumps back or forward depending on the screen half.
 * The indicator starts in init and is stopped on detach.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.loadImage
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.subscription.stories.Story
import com.lordevio.ui.subscription.stories.StoryProvider
import com.lordevio.ui.subscription.stories.StoriesView
import kotlinx.android.synthetic.main.subsription_header_landing.view.*
import photo.and.video.collage.R

class SubscriptionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), StoriesView.StoriesListener, View.OnTouchListener
{
    var stories: StoryProvider
    // The indicator receives this fixed count of four.
    val storiesCount: Int = 4

    // The press start time, used on release to tell a tap from a hold.
    var touchTime = 0L

    init {
        inflate(context, R.layout.subsription_header_landing, this)
        setOnTouchListener(this)
        stories = StoryProvider()

        setCurrent(stories.currentStory())

        storiesIndicator.setStoriesCount(storiesCount)
        // Each story runs for 5000 ms.
        storiesIndicator.setStoryDuration(5_000)

        storiesIndicator.setStoriesListener(this)

        storiesIndicator.start()
    }

    override fun onNextStory() {
        setCurrent(stories.nextStory())
    }

    override fun onPreviousStory() {
        setCurrent(stories.previousStory())
    }

    override fun onDetachedFromWindow() {
        // The indicator is stopped before the view detaches so it no longer advances stories.
        storiesIndicator.stop()
        super.onDetachedFromWindow()
    }

    private fun setCurrent(story: Story) {
        title.text = context.getString(story.titleRes)
        backgroundImage.loadImage(story.backgroundImage)
        centerImage.loadImage(story.centerImage)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchTime = System.currentTimeMillis()
                storiesIndicator.pause()
            }
            // A cancel also resumes playback and, if it comes quickly, is treated as a tap.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                storiesIndicator.resume()

                // a short tap on the left half goes back, on the right half forward
                if (System.currentTimeMillis() - touchTime < 300) {
                    // event.x is relative to this view but is compared with half the display
                    // width, so the halves line up only when the header spans the screen.
                    if (event.x < context.displayWidth() / 2)
                    storiesIndicator.showPrevious()
                    else storiesIndicator.showNext()
                }
            }
            else -> {
            }
        }

        // Returning true consumes every event, so the header keeps getting the gesture through the
        // release.
        return true
    }
}
