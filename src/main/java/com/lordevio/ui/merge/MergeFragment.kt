/*
 * Drives a merge screen in which a video composite can be cut, reordered and trimmed segment by
 * segment, with undo and redo. Seek-view listeners build a new SourceComposite through splitAt,
 * swapSegments or removeAt and pass it to applyComposite, which records it in the UndoManager.
 * Each step emitted by stepSubject is pushed into the player and the seek view, and the player
 * then seeks to the step position. During playback, onProgress keeps the seek view and the time
 * label in step with the player. onActivityCreated must assign undoManager before setupPlayer and
 * bindUndoButtons run, because both read it at once.
 */
package com.lordevio.ui.merge

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.lordevio.ui.App
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.SurfacePlayerView
import com.lordevio.ui.edit.player.UndoManager
import com.lordevio.ui.main.MainBaseFragment
import com.google.android.material.button.MaterialButton
import kotlin.math.max
import kotlin.math.min
import app.log.TimeFormatter
import app.util.animateInvisible
import app.util.animateVisible
import app.util.setInvisible
import app.util.setVisible
import photo.and.video.collage.R

@BackButton
@TitleRes(title = R.string.main_merge)
@LayoutRes(layout = R.layout.fragment_merge)
class MergeFragment : MainBaseFragment(), ProgressUpdater.ProgressListener {

    /**
     * Position captured in onPause and written to the saved state; -1 means nothing was captured,
     * so a restored screen seeks to the step position instead.
     */
    private var playPosition = -1L

    /**
     * Assigned only in onActivityCreated, so onSaveInstanceState and the next button check
     * isInitialized before touching it.
     */
    private lateinit var undoManager: UndoManager

    private fun currentComposite(): SourceComposite {
        return undoManager.currentStep.source
    }

    private fun bindUndoButtons() {
        // The selected state of each button mirrors the latest availability value emitted by the
        // undo manager.
        addDisposable(undoManager.redoAvailable.subscribe { view!!.findViewById<View>(R.id.redo).isSelected = it })
        addDisposable(undoManager.undoAvailable.subscribe { view!!.findViewById<View>(R.id.undo).isSelected = it })

        // Each button loads one shake animation and reuses it on every press that has nothing to
        // undo or redo.
        val redoShake = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        view!!.findViewById<View>(R.id.redo).setOnClickListener {
            runAfterPrivacy {
                if (undoManager.canRedo()) {
                    undoManager.redo()
                } else {
                    view!!.findViewById<View>(R.id.redo).startAnimation(redoShake)
                }
            }
        }
        val undoShake = AnimationUtils.loadAnimation(context, R.anim.v2_shake)
        view!!.findViewById<View>(R.id.undo).setOnClickListener {
            runAfterPrivacy {
                if (undoManager.canUndo()) {
                    undoManager.undo()
                } else {
                    view!!.findViewById<View>(R.id.undo).startAnimation(undoShake)
                }
            }
        }
    }

    private fun setupPlayer(savedState: Bundle?) {
        view!!.findViewById<SurfacePlayerView>(R.id.player).playView = view!!.findViewById(R.id.play)
        view!!.findViewById<SurfacePlayerView>(R.id.player).durationListener = {
            setTimeText(view!!.findViewById<SurfacePlayerView>(R.id.player).player.position)
            view!!.findViewById<TextView>(R.id.duration).text =
                TimeFormatter.formatDuration(view!!.findViewById<SurfacePlayerView>(R.id.player).player.duration)
        }

        // Undo, redo and each new edit all arrive here as a step; a composite with no segments
        // triggers back navigation.
        addDisposable(undoManager.stepSubject.subscribe { step ->
            if (step.source.segments.isEmpty()) {
                activity?.onBackPressed()
            }
            view?.findViewById<SurfacePlayerView>(R.id.player)?.setSource(step.source)
            // Clamps the step position into the composite, e.g. 12000 ms with a 10000 ms total
            // gives 10000, and -5 gives 0.
            val seekTarget = max(0L, min(step.positionMs, step.source.totalDurationMs))
            view?.findViewById<MergeSeekView>(R.id.seek)?.setSource(step.source) {
                // A saved position wins over the step position, but only in the first callback
                // after restoration, because the key is removed right after.
                val savedPos = savedState?.getLong(PLAY_POSITION, -1L) ?: -1L
                if (savedPos != -1L) {
                    view?.findViewById<SurfacePlayerView>(R.id.player)?.player?.seekTo(savedPos)
                } else {
                    view?.findViewById<SurfacePlayerView>(R.id.player)?.player?.seekTo(seekTarget)
                }
                savedState?.remove(PLAY_POSITION)
            }
        })

        view!!.findViewById<MergeSeekView>(R.id.seek).seekListener = object : SeekListener {
            override fun onSeekStarted() {
                // Pausing while dragging stops playback from moving the position away from the
                // thumb.
                view!!.findViewById<SurfacePlayerView>(R.id.player).player.pause()
            }

            override fun onSeek(position: Long) {
                view!!.findViewById<SurfacePlayerView>(R.id.player).player.seekTo(position)
                setTimeText(position)
            }

            override fun onSeekEnded() {}
        }

        view!!.findViewById<View>(R.id.cut).setOnClickListener {
            runAfterPrivacy {
                val position = view!!.findViewById<MergeSeekView>(R.id.seek).currentPosition
                // The step is recorded 1 ms past the cut, e.g. a cut at 5000 ms is stored with
                // position 5001.
                val newStep = currentComposite().splitAt(position)
                applyComposite(newStep, position + 1)
            }
        }
        view!!.findViewById<MergeSeekView>(R.id.seek).toggleListener = {
            // The cut button fades back in with thumbnail mode and hides at once when leaving
            // it.
            if (view!!.findViewById<MergeSeekView>(R.id.seek).isThumbnailMode) {
                updateHints(false)
                view!!.findViewById<View>(R.id.cut).animateVisible()
            } else {
                updateHints(true)
                view!!.findViewById<View>(R.id.cut).setInvisible()
            }
        }
        // A swap keeps the current playhead position unchanged.
        view!!.findViewById<MergeSeekView>(R.id.seek).moveListener = { from, to ->
            val position = view!!.findViewById<MergeSeekView>(R.id.seek).currentPosition
            val newStep = currentComposite().swapSegments(from, to)
            applyComposite(newStep, position)
        }
        view!!.findViewById<MergeSeekView>(R.id.seek).removeListener = { segmentIndex ->
            runAfterPrivacy {
                val position = view!!.findViewById<MergeSeekView>(R.id.seek).currentPosition
                val newStep = currentComposite().removeAt(segmentIndex)
                // Removing the only remaining segment hands navigation to the router instead of
                // recording an empty step.
                if (newStep.segments.isNotEmpty()) {
                    applyComposite(newStep, position + 1)
                } else {
                    router?.handleBack(this)
                }
            }
        }
        view!!.findViewById<View>(R.id.watermark).setVisible()
    }

    /**
     * Exactly one hint is shown: true fades in the cut hint and hides the delete hint, false does
     * the opposite.
     */
    private fun updateHints(showCut: Boolean) {
        if (showCut) {
            view!!.findViewById<View>(R.id.hintCut).animateVisible()
            view!!.findViewById<View>(R.id.hintDelete).animateInvisible()
        } else {
            view!!.findViewById<View>(R.id.hintCut).animateInvisible()
            view!!.findViewById<View>(R.id.hintDelete).animateVisible()
        }
    }

    private fun setTimeText(position: Long) {
        view!!.findViewById<TextView>(R.id.time).text = TimeFormatter.formatDurationWithTenths(position)
    }

    override fun onPause() {
        // The position is read before playback pauses so that onSaveInstanceState has a value to
        // store.
        playPosition = view!!.findViewById<SurfacePlayerView>(R.id.player).player.position
        view!!.findViewById<SurfacePlayerView>(R.id.player).player.progressUpdater.removeListener(this)
        view!!.findViewById<SurfacePlayerView>(R.id.player).pausePlayback()
        super.onPause()
    }

    /**
     * A null composite, such as an edit that yields nothing, records no step.
     */
    fun applyComposite(composite: SourceComposite?, positionMs: Long) {
        if (composite != null) {
            undoManager.recordStep(composite, positionMs)
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<SurfacePlayerView>(R.id.player).player.progressUpdater.addListener(this)
        view!!.findViewById<SurfacePlayerView>(R.id.player).resumePlayback()
    }

    /**
     * Updates are skipped until the player is ready, so the seek view and the label never show a
     * position read from an unprepared player.
     */
    override fun onProgress(progress: Float) {
        if (view!!.findViewById<SurfacePlayerView>(R.id.player).player.isReady) {
            val position = view!!.findViewById<SurfacePlayerView>(R.id.player).player.position
            view!!.findViewById<MergeSeekView>(R.id.seek).position = position
            setTimeText(position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when the screen is saved before undoManager was created; onActivityCreated
        // then builds a fresh one.
        outState.putParcelable(UNDO_MANAGER, if (::undoManager.isInitialized) undoManager else null)
        outState.putLong(PLAY_POSITION, playPosition)
    }

    override fun onActivityCreated(savedState: Bundle?) {
        super.onActivityCreated(savedState)
        App.getComponent().initStart()

        // A restored history is used when present; otherwise the history starts from the project's
        // resolved source.
        undoManager = savedState?.getParcelable<UndoManager>(UNDO_MANAGER) ?: UndoManager(project!!.resolveSource()!!)
        setupPlayer(savedState)
        bindUndoButtons()
        updateHints(false)

        view!!.findViewById<LazyToolbar>(R.id.toolbar).findViewById<MaterialButton>(R.id.actionNext).setOnClickListener {
            router?.runAfterPrivacy {
                // Hands the current composite to the router as the screen's result.
                if (::undoManager.isInitialized) {
                    router?.onFragmentResult(this, undoManager.currentStep.source)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The player is released while the view still exists, before the base class tears it down.
        view!!.findViewById<SurfacePlayerView>(R.id.player).release()
        super.onDestroyView()
    }

    companion object {
        private const val UNDO_MANAGER = "undo_manager"

        private const val PLAY_POSITION = "play_position"
    }
}
