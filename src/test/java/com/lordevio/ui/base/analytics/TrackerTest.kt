/*
 * Drives Tracker calls under Robolectric and checks the messages logged under the MyTracker tag.
 * The calls cover collage option taps told apart only by view id, a pack purchase whose source
 * passes through a Bundle, trim flags, a watermark button and a Pro pack. The newest messages are
 * compared in call order.
 */
package com.lordevio.ui.base.analytics

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import photo.and.video.collage.R

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    /**
     * Keeps only each line's message, so tag and priority play no part in the comparison.
     */
    private fun events() = ShadowLog.getLogsForTag("MyTracker").map { it.msg }

    @Test
    fun eventsCarryTheirOwnLabels() {
        val context = RuntimeEnvironment.getApplication()
        for (id in listOf(R.id.collageLayout, R.id.collageFilters, R.id.collageBackground)) {
            // A bare View carries nothing but its id, so the type label must come from the id.
            Tracker.collageOptionsTap(View(context).apply { this.id = id })
        }
        // The store pack screen reads back the source the opener wrote.
        Tracker.PackSource.fromBundle(Tracker.PackSource.MULTISCREEN.toBundle())?.let(Tracker::buyPack)
        // The router reports a clip used whole as no trim.
        Tracker.trimApply(true)
        Tracker.trimApply(false)
        Tracker.watermarkEvenBetterTap(Tracker.WatermarkButton.BUY_PRO)
        Tracker.buyProPacksMain("Glitch")
        assertEquals(listOf(
                "collage_options {type=layout}", "collage_options {type=filters}", "collage_options {type=background}",
                "01. pack [buy pack] {name=multiscreen, price_id=0}",
                "trim {apply=no}", "trim {apply=yes}",
                "08. watermark [even better without wm, buy] {name=buy pro}",
                "04.1 pro [buy pro, packs, main] {name=Glitch, type=default, price_id=0}"
        ), events().takeLast(9))
    }
}
