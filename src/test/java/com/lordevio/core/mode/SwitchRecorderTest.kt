package com.lordevio.core.mode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The stop-motion frame store: capture order, deletes, renumbering. */
class SwitchRecorderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun SwitchMapSession.shoot() = frameSource().load().apply { writeText(name) }

    private fun names(recorder: SwitchRecorder) = recorder.getFrames().map { it.readText() }

    @Test
    fun framesKeepCaptureOrderThroughDeletes() {
        val directory = folder.root
        val session = SwitchMapSession(directory)
        val recorder = SwitchRecorder(directory)
        assertNull(session.previewFile())
        // two shots in flight get two files; other files in the folder are no frames
        val first = session.frameSource().load()
        val second = session.frameSource().load()
        first.writeText("a"); second.writeText("b")
        directory.resolve(LIST).writeText("file")
        repeat(10) { session.shoot() }
        session.refresh()
        assertEquals(12, session.count())
        assertEquals("frame_00012.jpg", session.previewFile()!!.name)

        // deleting frames renumbers the rest without gaps, in the same order
        recorder.getFrames()[0].delete()
        recorder.getFrames()[8].delete()
        recorder.save()
        assertEquals((1..10).map { "frame_%05d.jpg".format(it) }, recorder.getFrames().map { it.name })
        assertEquals(listOf("b") + (3..12).filter { it != 10 }.map { "frame_%05d.jpg".format(it) }, names(recorder))

        // a new shot comes after them all, even after the last one was deleted
        recorder.getFrames().last().delete()
        assertEquals("frame_00013.jpg", session.shoot().name)
        recorder.save()
        assertEquals("frame_00013.jpg", names(recorder).last())

        recorder.discardAll()
        session.refresh()
        assertEquals(0, session.count())
        assertEquals(listOf(LIST), directory.list()!!.toList())
    }

    companion object {
        private const val LIST = "list.txt"
    }
}
