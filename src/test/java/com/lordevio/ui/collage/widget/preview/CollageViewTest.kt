package com.lordevio.ui.collage.widget.preview

import android.app.Activity
import android.graphics.RectF
import android.net.Uri
import android.view.View
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.google.android.exoplayer2.ui.PlayerView
import photo.and.video.collage.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollageViewTest {

    private fun assertRect(expected: RectF, actual: RectF) =
            listOf(expected.left to actual.left, expected.top to actual.top, expected.right to actual.right,
                    expected.bottom to actual.bottom).forEach { (e, a) -> assertEquals("$expected vs $actual", e, a, 0.01f) }

    /** A CollageView laid out at 720 x 720 px in an activity. */
    private fun collageView(): CollageView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val collage = CollageView(activity)
        activity.setContentView(collage)
        collage.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        collage.layout(0, 0, 720, 720)
        return collage
    }

    /**
     * Two columns on a 720 px view: spacing 0.5 is 0.5 × 720/16 = 22.5 px, full at the outer edges and half on
     * each side of the shared one; radius 1 is half the shorter side of the smallest cell. The export scales
     * all of it to 1440 px.
     */
    @Test
    fun cellsAreInsetBySpacingAndRoundedByRadiusInTheExport() {
        val collage = collageView()
        collage.grid = Grid(listOf(RectF(0f, 0f, 0.5f, 1f), RectF(0.5f, 0f, 1f, 1f)))
        collage.models = listOf(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.mp4")).mapIndexed { i, uri ->
            CellModel(item = MediaItem(uri, 1000L * i, if (i == 0) MediaType.Image else MediaType.Video))
        }
        collage.distance = 0.5f
        collage.radius = 1f

        val data = collage.collageProcessingData()
        assertEquals(1440, data.width)
        assertRect(RectF(45f, 45f, 697.5f, 1395f), data.rects[0].rect)
        assertRect(RectF(742.5f, 45f, 1395f, 1395f), data.rects[1].rect)
        assertEquals((697.5f - 45f) / 2, data.cornerRadius, 0.01f)
        // the photo is drawn into the frame image, the video is an ffmpeg input lasting the export
        assertEquals(listOf(data.rects[0]), data.items)
        assertEquals(listOf(data.rects[1]), data.videoItems)
        assertEquals(1000L, data.durationMs)

        // no spacing: the cells meet and touch the edges
        collage.distance = 0f
        assertRect(RectF(0f, 0f, 720f, 1440f), collage.collageProcessingData().rects[0].rect)
    }

    /** A video cell's play after releasePlayer gets a new player, not the released one. */
    @Test
    fun playAfterReleaseGetsAPlayer() {
        val collage = collageView()
        collage.grid = Grid(listOf(RectF(0f, 0f, 1f, 1f)))
        collage.models = listOf(CellModel(item = MediaItem(Uri.parse("file:///b.mp4"), 1000L, MediaType.Video)))
        val play = collage.getCellViews()[0].findViewById<View>(R.id.play)
        play.performClick()
        collage.releasePlayer()
        play.performClick()
        assertNotNull(collage.findViewById<PlayerView>(R.id.roundedPlayerView).player)
    }
}
