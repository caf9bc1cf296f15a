/*
 * Lets the user preview a video composite, split it at the seek position or remove a segment, and
 * undo or redo each change. Every edit builds a new SourceComposite and records it as a step in
 * the UndoManager. Each recorded step then reaches the player, the seek strip and the delete hint
 * through stepSubject. onActivityCreated must set the undo manager before setupPlayer and
 * bindUndoRedoButtons run, because both dereference it with !!. Pause and resume detach and
 * reattach the progress listener, and the instance state carries the undo manager and the last
 * play position.
 */
package com.lordevio.ui.cut

import android.os.Bundle
import android.view.animation.AnimationUtils
import app.log.TimeFormatter
import app.util.addTo
import app.util.animateGone
import app.util.animateVisible
import app.util.setVisible
import com.lordevio.ui.App
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.UndoManager
import com.lordevio.ui.edit.player.ProgressUpdater.ProgressListener
import com.lordevio.ui.main.MainBaseFragment
import kotlinx.android.synthetic.main.v2_cut_fragment.*
import kotlinx.android.synthetic.main.v2_cut_fragment.view.*
import photo.and.video.collage.R
import kotlin.math.max
import kotlin.math.min

@LayoutRes(layout = R.layout.v2_cut_fragment)
@TitleRes(title = R.string.edit_cut_title)
@BackButton
class CutFragment : MainBaseFragment(), ProgressListener {

    /**
     * Stays null until onActivityCreated restores or creates it, so every !! use depends on that
     * call having run first.
     */
    private var undoManager: UndoManager? = null
    /**
     * Captured in onPause and written to the saved state; -1 marks that no position has been
     * captured.
     */
    private var playPosition: Long = -1L
    /**
     * Read fresh on each access, so edits always start from the latest recorded step.
     */
    private val sourceComposite
        get() = undoManager!!.currentStep.source

    /**
     * Each button's selected state mirrors whether its action is available. A click with nothing
     * to undo or redo shakes the button instead of acting.
     */
    private fun bindUndoRedoButtons() {
        undoManager!!.redoAvailable
                .subscribe { available -> redo.isSelected = available }
                .addTo(disposables)
        undoManager!!.undoAvailable
                .subscribe { available -> undo.isSelected = available }
                .addTo(disposables)
        // Each button loads its own animation instance.
        AnimationUtils.loadAnimation(context, R.anim.v2_shake).also { shakeAnimation ->
            redo.setOnClickListener {
                runIfResumed {
                    if (undoManager!!.canRedo()) {
                        undoManager!!.redo()
                    } else {
                        redo.startAnimation(shakeAnimation)
                    }
                }
            }
        }
        AnimationUtils.loadAnimation(context, R.anim.v2_shake).also { shakeAnimation ->
            undo.setOnClickListener {
                runIfResumed {
                    if (undoManager!!.canUndo()) {
                        undoManager!!.undo()
                    } else {
                        undo.startAnimation(shakeAnimation)
                    }
                }
            }
        }
    }

    private fun setupPlayer(state: Bundle?) {
        player.playView = play
        player.durationListener = {
            setTimeLabel(player.player.position)
            duration.text = TimeFormatter.formatDuration(player.player.duration)
        }
        // Every recorded, undone or redone step arrives here. A composite with no segments left
        // triggers a back press.
        undoManager!!.stepSubject.subscribe { step ->
            if (step.source.segments.isEmpty()) {
                activity?.onBackPressed()
            }
            player?.setSource(step.source)
            // Clamps the step position into the source's range: 12000 with a 9000 ms total becomes
            // 9000, and a negative value becomes 0.
            val restorePosition = max(0L, min(step.positionMs, step.source.totalDurationMs))
            seek?.setSource(step.source) {
                // A position saved with the instance state wins over the step's position, once
                val rememberPosition = state?.getLong("play_position", -1) ?: -1
                if (rememberPosition != -1L) {
                    player?.player?.seekTo(rememberPosition)
                } else {
                    player?.player?.seekTo(restorePosition)
                }
                state?.remove("play_position")
            }
            updateDeleteHint(step.source)
        }.addTo(disposables)
        // Dragging pauses playback, and every intermediate position moves the player and the time
        // label.
        seek.seekListener = object : SeekListener {
            override fun onSeekStarted() {
                player.player.pause()
            }

            override fun onSeekEnded() {

            }

            override fun onSeek(seek: Long) {
                player.player.seekTo(seek)
                setTimeLabel(seek)
            }
        }
        cut.setOnClickListener {
            runIfResumed {
                // The new step is recorded at one millisecond past the split point; a null result
                // from splitAt records nothing.
                val splitTime = seek.currentPosition
                sourceComposite.splitAt(splitTime).let {
                    applyComposite(it, splitTime + 1)
                }
            }
        }
        seek.removeListener = { frame ->
            runIfResumed {
                // Takes the horizontal center of the tapped frame and maps it to a timeline
                // position to find the segment under it.
                val frameCenter = frame.left + (frame.right - frame.left) / 2f
                val requestedPosition = seek.currentPosition
                val filmStripPosition = seek.positionForIndex(frameCenter.toInt())
                val segment = sourceComposite.segmentAt(filmStripPosition)
                if (segment != null) {
                    // Shift the playback position to account for the removed segment
                    val segmentStart = sourceComposite.segments.takeWhile { it !== segment }.sumOf { it.durationMs }
                    var positionBeforeRemove = requestedPosition
                    // A position inside the removed segment snaps to its start: start 2000, length
                    // 3000, position 3500 gives 2000.
                    if (segmentStart <= requestedPosition && requestedPosition <= segmentStart + segment.durationMs) {
                        positionBeforeRemove = segmentStart
                    }
                    // A position at or after the removed segment moves back by its length; 8000
                    // with end 5000 and a 3000 ms segment becomes 5000.
                    if (positionBeforeRemove >= segmentStart + segment.durationMs) {
                        positionBeforeRemove -= segment.durationMs
                    }
                    sourceComposite.remove(segment).let {
                        applyComposite(it, positionBeforeRemove + 1)
                    }
                }
            }
        }
        watermark.setVisible()
    }

    /**
     * The delete hint is visible only while the composite has two or more segments.
     */
    private fun updateDeleteHint(source: SourceComposite) {
        if (source.segments.size > 1) {
            hintDelete.animateVisible()
        } else {
            hintDelete.animateGone()
        }
    }

    private fun setTimeLabel(time: Long) {
        this.time.text = TimeFormatter.formatDurationWithTenths(time)
    }

    /**
     * Stores the position before pausing so onSaveInstanceState can save it, then detaches the
     * progress listener.
     */
    override fun onPause() {
        playPosition = player.player.position
        player.player.progressUpdater.removeListener(this)
        player.pausePlayback()
        super.onPause()
    }

    /**
     * A null composite from splitAt or remove is ignored, so the undo history is left unchanged.
     */
    fun applyComposite(composite: SourceComposite?, time: Long) {
        if (composite != null) undoManager!!.recordStep(composite, time)
    }

    override fun onResume() {
        super.onResume()
        player.player.progressUpdater.addListener(this)
        player.resumePlayback()
    }

    /**
     * Skips updates until the player is ready, then keeps the seek strip and time label on the
     * playing position.
     */
    override fun onProgress(progress: Float) {
        if (player.player.isReady) {
            val position = player.player.position
            seek.position = position
            setTimeLabel(position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("undo_manager", undoManager)
        outState.putLong("play_position", playPosition)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        App.getAppComponent().initStart()
        // A saved undo manager keeps the edit history across recreation; otherwise a new one
        // starts from the project's resolved source.
        undoManager = savedInstanceState?.getParcelable<UndoManager>("undo_manager") ?: UndoManager(project!!.resolveSource()!!)
        setupPlayer(savedInstanceState)
        bindUndoRedoButtons()
        // After the privacy check, hands the current step's source back to the router as this
        // fragment's result.
        toolbar.actionNext.setOnClickListener {
            router?.runAfterPrivacy {
                if (undoManager != null) {
                    router?.onFragmentResult(this@CutFragment, undoManager!!.currentStep.source)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player together with the view it is bound to.
        player.release()
    }
}
