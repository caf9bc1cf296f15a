/*
 * Tests UndoManager over three composites made by splitting one 3-second clip. Each step pairs a
 * SourceComposite with a position in ms. The test checks undo and redo, canUndo and canRedo, the
 * values undoAvailable emits, and that a Parcel round trip keeps the history.
 */
package com.lordevio.ui.edit.player

import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestMedia

@RunWith(RobolectricTestRunner::class)
class UndoManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun undoRedoWalkTheStepsAndANewStepDropsTheRedoTail() {
        val video = TestMedia.video(folder.root, "a.mp4", 3)
        Device.useMediaFile(video)
        val first = SourceComposite(Uri.fromFile(video))
        val manager = UndoManager(first)
        val undoShown = mutableListOf<Boolean>()
        // Every emitted value is recorded. The expected list at 224 is: an initial false on
        // subscribing, true and true after the two records, true then false after the first two
        // undos, nothing for the undo that has nowhere to go, and true for each of redo, record
        // and undo. That makes eight values.
        manager.undoAvailable.subscribe { undoShown += it }
        assertFalse(manager.canUndo() || manager.canRedo())

        val second = first.splitAt(1000)!!
        val third = second.splitAt(2000)!!
        manager.recordStep(second, 1001)
        manager.recordStep(third, 2001)
        manager.undo()
        manager.undo()
        assertEquals(first, manager.currentStep.source)
        // There is no earlier step, so the manager stays on the first one, whose position is 0.
        manager.undo()
        assertEquals(0L, manager.currentStep.positionMs)
        manager.redo()
        assertEquals(UndoManager.Step(second, 1001), manager.currentStep)
        assertTrue(manager.canRedo())

        // a step recorded after an undo replaces what could have been redone
        val other = first.splitAt(500)!!
        manager.recordStep(other, 501)
        assertFalse(manager.canRedo())
        manager.undo()
        // stepSubject holds the same step as currentStep.
        assertEquals(second, manager.stepSubject.value!!.source)
        assertEquals(listOf(false, true, true, true, false, true, true, true), undoShown)

        // the history survives the screen's saved state, at the same step
        val parcel = Parcel.obtain()
        parcel.writeParcelable(manager, 0)
        // The position is rewound so that the read starts where the write began.
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<UndoManager>(UndoManager::class.java.classLoader)!!
        assertEquals(manager.currentStep, restored.currentStep)
        // The redo tail that the undo at 222 opened survives the parcel, so redo reaches other.
        restored.redo()
        assertEquals(other, restored.currentStep.source)
    }
}
