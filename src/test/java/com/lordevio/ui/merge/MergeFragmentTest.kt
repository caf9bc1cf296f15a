package com.lordevio.ui.merge

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.lordevio.ui.common.widget.seek.FrameSeekView
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.edit.player.Source
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.widget.adapter.FrameAdapter
import com.lordevio.ui.edit.widget.adapter.SectorAdapter
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.speed.SpeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import photo.and.video.collage.R
import com.lordevio.ui.main.EditScreens
import testing.TestMedia
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MergeFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The merge screen as the router opens it for the gallery's picks. */
    private fun openMerge(vararg videos: File): Pair<MainActivity, MergeFragment> {
        videos.forEach { Device.useMediaFile(it) }
        val activity = EditScreens.start()
        val picks = SourceComposite(videos.map { Segment(Source(Uri.fromFile(it))) })
        activity.router().openEditor(Project(picks, type = Action.Merge))
        EditScreens.idle()
        return activity to EditScreens.screen(activity) as MergeFragment
    }

    private fun MergeFragment.seek() = requireView().findViewById<FrameSeekView>(R.id.seek)

    /** The sources of the sectors (or frames), in order, by file name. */
    private fun MergeFragment.order() = seek().currentFrames()!!.map { it.source.lastPathSegment }.distinct()

    private fun MergeFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        EditScreens.idle()
    }

    /** A finger's tap on the strip, and the wait for it to be told from a double tap. */
    private fun tap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, view.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun mergingTwoVideosOfDifferentSizesGivesOneFileOfBothThatFastHalves() {
        val (activity, merge) = openMerge(TestMedia.video(folder.root, "a.mp4", 3),
                TestMedia.video(folder.root, "b.mp4", 2, 240, 320))
        merge.tap(R.id.actionNext)
        Device.waitFor { EditScreens.screen(activity) is SpeedFragment }
        val result = File((EditScreens.screen(activity) as SpeedFragment).project!!.cutResult!!.path!!)
        assertEquals(5.0, TestMedia.duration(result), 0.2)
        assertEquals(listOf("video", "audio"), TestMedia.streams(result))
        assertEquals(2.5, TestMedia.duration(EditScreens.speedUpAll(activity)), 0.2)
    }

    @Test
    fun sectorsReorderAndCloseWithUndoAndTheCutButtonFollowsTheMode() {
        val (_, merge) = openMerge(TestMedia.video(folder.root, "a.mp4", 2), TestMedia.video(folder.root, "b.mp4", 2),
                TestMedia.video(folder.root, "c.mp4", 2))
        val cut = merge.requireView().findViewById<View>(R.id.cut)
        // a tapped thumbnail switches to the sectors, where there is nothing to cut
        val thumbnail = merge.seek().getChildAt(1)
        tap(merge.seek(), (thumbnail.left + thumbnail.right) / 2f)
        assertEquals(SectorAdapter::class.java, merge.seek().adapter!!.javaClass)
        assertEquals(View.INVISIBLE, cut.visibility)

        // a sector dragged over its neighbour swaps with it (adapter positions count the leading spacer)
        (merge.seek().adapter as SectorAdapter).onItemMoved(1, 2)
        EditScreens.idle()
        assertEquals(listOf("b.mp4", "a.mp4", "c.mp4"), merge.order())

        // the close cross of the sector shown with controls removes it
        val sector = (0 until merge.seek().childCount).map { merge.seek().getChildAt(it) }
                .mapNotNull { it.findViewById<View>(R.id.close) }.first { it.visibility == View.VISIBLE }
        sector.performClick()
        EditScreens.idle()
        assertEquals(2, merge.order().size)
        merge.tap(R.id.undo)
        assertEquals(listOf("b.mp4", "a.mp4", "c.mp4"), merge.order())
        merge.tap(R.id.undo)
        assertEquals(listOf("a.mp4", "b.mp4", "c.mp4"), merge.order())
        // nothing left to undo: the button shakes
        merge.requireView().findViewById<View>(R.id.undo).performClick()
        assertNotNull(merge.requireView().findViewById<View>(R.id.undo).animation)
        merge.tap(R.id.redo)
        assertEquals(listOf("b.mp4", "a.mp4", "c.mp4"), merge.order())

        // a tap beside the sectors goes back to the thumbnails, and the cut button shows again
        tap(merge.seek(), 2f)
        assertEquals(FrameAdapter::class.java, merge.seek().adapter!!.javaClass)
        assertEquals(View.VISIBLE, cut.visibility)
    }
}
