package com.lordevio.ui.edit.player

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestMedia

@RunWith(RobolectricTestRunner::class)
class SourceCompositeTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun SourceComposite.spans() = segments.map { it.source.uri.lastPathSegment to (it.startMs to it.endMs) }

    @Test
    fun splitRemoveSwapAndMergeKeepTheTimes() {
        val a = Uri.fromFile(TestMedia.video(folder.root, "a.mp4", 4).also { Device.useMediaFile(it) })
        val b = Uri.fromFile(TestMedia.video(folder.root, "b.mp4", 2).also { Device.useMediaFile(it) })
        val whole = SourceComposite(a)
        val length = whole.totalDurationMs
        assertEquals(4000.0, length.toDouble(), 100.0)

        // a split on a boundary or outside the composite gives nothing
        assertNull(whole.splitAt(0))
        assertNull(whole.splitAt(length))
        assertNull(whole.splitAt(length + 1))
        val three = whole.splitAt(1000)!!.splitAt(2500)!!
        assertEquals(listOf("a.mp4" to (0L to 1000L), "a.mp4" to (1000L to 2500L), "a.mp4" to (2500L to length)), three.spans())
        assertNull(three.splitAt(1000))

        // a position on a boundary belongs to the earlier segment
        assertEquals(three.segments[0], three.segmentAt(1000))
        assertNull(three.segmentAt(-1))
        val cut = three.remove(three.segmentAt(1500))!!
        assertEquals(length - 1500, cut.totalDurationMs)
        assertNull(cut.remove(three.segments[1]))
        // only segments that continue each other are joined back
        assertEquals(cut.segments, cut.merge().segments)
        assertTrue(three.merge().isSingleFullSource())

        // the times of a later segment are its own source's, after a swap too
        val pair = SourceComposite(listOf(Segment(Source(a)), Segment(Source(b))))
        val swapped = pair.swapSegments(0, 1).splitAt(500)!!
        assertEquals(listOf("b.mp4" to (0L to 500L), "b.mp4" to (500L to pair.segments[1].endMs), "a.mp4" to (0L to length)),
                swapped.spans())
        assertEquals(pair.totalDurationMs, swapped.totalDurationMs)
        assertEquals(listOf("a.mp4"), pair.removeAt(1).spans().map { it.first })
        assertEquals(listOf("b.mp4", "a.mp4"), swapped.merge().spans().map { it.first })

        // of two equal segments, a split in the later one splits that one
        val end = pair.segments[1].endMs
        assertEquals(listOf("b.mp4" to (0L to end), "b.mp4" to (0L to 500L), "b.mp4" to (500L to end)),
                SourceComposite(listOf(Segment(Source(b)), Segment(Source(b)))).splitAt(end + 500)!!.spans())
    }
}
