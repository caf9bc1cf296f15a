/*
 * Runs the speed-editing screen, where the user adds slow or fast segments over a video timeline,
 * adjusts their speed, undoes or redoes changes, and then exports. The slow and fast buttons call
 * tryAddSpeedProperty, which works out a free range at the playhead and hands it to undoManager.
 * undoManager's currentProperties stream then feeds both the seek timeline and the player's speed
 * controller. Drag and long-press callbacks from the timeline record history snapshots.
 * onViewReady must assign undoManager before the setup methods run, because they dereference it
 * with !!. onResume and onPause attach and detach the playback progress callbacks.
 */
package com.lordevio.ui.speed

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.log.TimeFormatter
import app.util.isVisible
import app.util.setGone
import app.util.setVisible
import app.util.showToast
import app.util.vibrate
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.util.dpToPx
import com.lordevio.ui.common.widget.seek.SeekListener
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.dialog.quality.QualityDialog
import com.lordevio.ui.dialog.tutorial.SpeedTutorialDialog
import com.lordevio.ui.edit.player.ProgressUpdater
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.SpeedMode
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.UndoManager
import com.lordevio.ui.edit.widget.property.PropertyListener
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.speed.widget.TutorialCursorView
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.v2_speed_fragment.*
import photo.and.video.collage.R

@BackButton
@LayoutRes(layout = R.layout.v2_speed_fragment)
class SpeedFragment : MainBaseFragment(), ProgressUpdater.ProgressListener, PropertyListener,
        QualityDialog.QualityListener {

    /**
     * Restored from the saved Bundle under "undo_manager" in onViewReady, or created empty there,
     * and written back under the same key in onSaveState.
     */
    private var undoManager: UndoManager? = null
    /**
     * Hidden while a speed property is selected and shown again when the selection is cleared;
     * every access uses a safe call, so a null item is simply skipped.
     */
    private var menuItem: MenuItem? = null

    /**
     * Non-null only between addTutorialCursor and removeTutorialCursor.
     */
    private var tutorialCursor: TutorialCursorView? = null

    /**
     * Project types outside the listed actions get a null title.
     */
    override fun getTitle(): String? = when (project!!.type) {
        Action.Slow -> getString(R.string.edit_speed_title_slow)
        Action.Fast -> getString(R.string.edit_speed_title_fast)
        Action.SlowFast, Action.StopMotion, Action.Merge -> {
            getString(R.string.edit_speed_title_fast_slow)
        }
        else -> null
    }

    private fun setupSpeedAndHistoryButtons() {

        fun setupSpeedButtons() {
            val animSlow = AnimationUtils.loadAnimation(context, R.anim.v2_shake)

            slow.setOnClickListener {
                postAction {
                    // Slow segments start at speed -2 and fast ones at 2. A false result means the
                    // playhead is inside an existing segment, the free gap is too narrow, or the
                    // properties view is absent. That failure is signalled by a shake, a vibration
                    // and a toast. The hint is shown whether or not a segment was added.
                    if (!tryAddSpeedProperty(SpeedMode.Slow, -2f)) {
                        slow.startAnimation(animSlow)
                        context?.let { vibrate(it) }
                        showToast(R.string.edit_speed_alert)
                    }
                    hintSpeed.setVisible()
                }
            }

            val animFast = AnimationUtils.loadAnimation(context, R.anim.v2_shake)

            fast.setOnClickListener {
                postAction {
                    if (!tryAddSpeedProperty(SpeedMode.Fast, 2f)) {
                        fast.startAnimation(animFast)
                        context?.let { vibrate(it) }
                        showToast(R.string.edit_speed_alert)
                    }
                    hintSpeed.setVisible()
                }
            }
        }

        fun setupUndoRedoListeners() {
            // The selected state of each history button mirrors whether that action is currently
            // possible.
            addDisposable(undoManager!!.redoable.subscribe { canRedo ->
                redo.isSelected = canRedo
            })
            addDisposable(undoManager!!.undoable.subscribe { canUndo ->
                undo.isSelected = canUndo
            })

            val redoAnim = AnimationUtils.loadAnimation(context, R.anim.v2_shake)

            redo.setOnClickListener {
                postAction {
                    val manager = undoManager
                    when {
                        // With no manager the tap does nothing, with no shake or vibration.
                        manager == null -> {
                        }
                        manager.canRedo() -> manager.redo()
                        else -> {
                            redo.startAnimation(redoAnim)
                            context?.let { vibrate(it) }
                        }
                    }
                }
            }

            val undoAnim = AnimationUtils.loadAnimation(context, R.anim.v2_shake)

            undo.setOnClickListener {
                postAction {
                    val manager = undoManager
                    when {
                        manager == null -> {
                        }
                        // Undo removes the tutorial cursor before stepping back; redo leaves it in
                        // place.
                        manager.canUndo() -> {
                            removeTutorialCursor()
                            manager.undo()
                        }
                        else -> {
                            undo.startAnimation(undoAnim)
                            context?.let { vibrate(it) }
                        }
                    }
                }
            }
        }
        setupSpeedButtons()
        setupUndoRedoListeners()
    }

    private fun setupPlayer() {
        // Both !! operators throw if the project or its resolved source is null.
        val source = project!!.resolveSource()!!
        player.setSource(source)
        player.playView = play
        // Fires once the duration is known, so the time and duration labels are filled only after
        // the source has loaded.
        player.durationListener = {
            updateTimeLabel(player.player.position)
            duration.text = TimeFormatter.formatDuration(player.player.duration)
        }
        seek.attachPreview(preview, source)
        seek.setSeekListener(object : SeekListener {
            override fun onSeek(position: Long) {
                removeTutorialCursor()
                player.player.seekTo(position)
                updateTimeLabel(position)
            }

            // Playback is paused when a seek starts, and onSeekEnded does not resume it.
            override fun onSeekStarted() {
                player.player.pause()
            }

            override fun onSeekEnded() {}
        })
        // Each history change is pushed to both the timeline and the speed controller, which keeps
        // the preview and the bars in sync after undo, redo and clear.
        addDisposable(undoManager!!.currentProperties.subscribe {
            seek.properties = it
            player.player.speedController.setSpeedProperties(it)
        })

        // Tapping an empty area of either value picker drops the selection, restoring the menu
        // item.
        slowValues.setEmptyTapListener {
            seek.clearSelection()
            menuItem?.isVisible = true
        }

        fastValues.setEmptyTapListener {
            seek.clearSelection()
            menuItem?.isVisible = true
        }
        if (App.analytics().showWatermark()) {
            watermark.setVisible()
        }
        seek.setChangeListener(this)
        showSpeedTutorial()
        // Puts the controls into the unselected state; a null argument leaves hintSpeed's
        // visibility unchanged.
        onPropertySelected(null)
    }

    private fun onDoneRequested() {
        showQualityOrExport()
    }

    private fun proceedWithExport() {
        // The null check guards against the synthetic view being gone after the view is destroyed.
        if (seek != null) {
            Tracker.trackSpeedEffects(seek.properties as? List<SpeedProperty>)
            router?.onFragmentResult(this, seek.properties)
        }
    }

    private fun showQualityOrExport() {
        // The quality dialog appears only when there are segments; its onQualitySelected callback
        // then continues to proceedWithExport. An empty list is exported directly.
        if (seek.properties.isNotEmpty()) QualityDialog.show(this)
        else proceedWithExport()
    }

    private fun addTutorialCursor(x: Float, y: Float) {
        tutorialCursor = TutorialCursorView(requireActivity())
        // The cursor spans the full layout width. It needs an id before ConstraintSet can
        // reference it, so one is generated right after it is added.
        layout.addView(tutorialCursor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tutorialCursor?.id = View.generateViewId()

        ConstraintSet().apply {
            clone(layout)
            // Constraining both top and bottom to R.id.cursor centres the overlay vertically on
            // that view.
            connect(tutorialCursor!!.id, ConstraintSet.TOP, R.id.cursor, ConstraintSet.TOP)
            connect(tutorialCursor!!.id, ConstraintSet.BOTTOM, R.id.cursor, ConstraintSet.BOTTOM)
            applyTo(layout)
        }
        tutorialCursor?.showAt(x, y)
    }

    private fun showSpeedTutorial() {
        if (activity is BaseActivity) {
            // The tutorial dialog is shown only when the host activity is a BaseActivity.
            SpeedTutorialDialog.show(activity as BaseActivity, project!!.type)
        }
    }

    private fun removeTutorialCursor() {
        // Calling this again after removal is a no-op. Each removal also disables the
        // "tutorial_handles_tap" preference, so the hint is not shown again.
        tutorialCursor?.let {
            layout.removeView(it)
            App.pref().disableTutorial("tutorial_handles_tap")
            tutorialCursor = null
        }
    }

    private fun updateTimeLabel(position: Long) {
        time.text = TimeFormatter.formatDurationWithTenths(position)
    }

    /**
     * Progress callbacks are detached and playback paused before the superclass call; onResume
     * does the reverse after it.
     */
    override fun onPause() {
        player.player.progressUpdater.removeListener(this)
        player.pausePlayback()
        super.onPause()
    }

    /**
     * Positions are fractions of the timeline. The method finds the nearest segment end before the
     * playhead (tPrev) and the nearest start after it (tNext), then fits a new segment into that
     * gap. For example, take segments 0.2..0.3 and 0.6..0.7, playhead 0.5, tRadius 0.05 and
     * tMinWidth 0.02. Then tPrev is 0.3 and tNext is 0.6, and the segment becomes 0.5..min(0.52,
     * 0.6) = 0.5..0.52. With the playhead at 0.58, only 0.02 remains before tNext, so start moves
     * back to 0.55 and the segment becomes 0.55..0.6.
     */
    fun tryAddSpeedProperty(type: SpeedMode, amount: Float): Boolean {
        with(seek.getPropertiesView()) {
            if (this != null) {
                // Re-registered on every call. The arrow is hidden, and a cursor is placed, only
                // while the play view is visible.
                setTutorialArrowListener { x, y ->
                    seek.getPropertiesView()?.draw?.setTutorialArrowVisible(false)
                    if (play.isVisible()) {
                        addTutorialCursor(x, y)
                    }
                }
                val tValues = properties
                val tMinWidth = seek.fractionOf(dpToPx(4f))
                val tRadius = getBarHeight() / 2f
                var start = player.player.fraction

                // nearest property edges before and after the current position
                var tPrev = 0f
                var tNext = 1f

                tValues.forEach { p ->
                    when {
                        // forEach is inline, so this return exits tryAddSpeedProperty itself: a
                        // playhead inside any segment, including its edges, rejects the add.
                        start in p.start..p.end -> return false
                        p.end < start && tPrev < p.end -> tPrev = p.end
                        p.start > start && tNext > p.start -> tNext = p.start
                    }
                }

                // A gap narrower than tRadius cannot hold a segment even after the start is
                // shifted back.
                if (tNext - tPrev < tRadius) return false
                if (tNext - start < tRadius) {
                    start = tNext - tRadius
                } else {
                    tNext = Math.min(tMinWidth + start, tNext)
                }

                val newProperty = SpeedProperty(type, amount, start, tNext)
                // The list that results arrives back through the currentProperties subscription in
                // setupPlayer, which updates the timeline and the speed controller.
                undoManager?.addProperty(tValues, newProperty)
                return true
            }
        }
        return false
    }

    override fun onPropertyTapped(property: Property<*>) {
        onPropertySelected(property)
    }

    /**
     * A long press removes the tutorial cursor and records the timeline's current list as a new
     * history state.
     */
    override fun onPropertyLongPressed(property: Property<*>) {
        removeTutorialCursor()
        undoManager?.replace(seek.properties)
    }

    override fun onResume() {
        super.onResume()
        player.player.progressUpdater.addListener(this)
        player.resumePlayback()
    }

    /**
     * Snapshots the list before a drag so the whole drag can be undone; onPropertyDragged then
     * reports each intermediate position.
     */
    override fun onPropertyDragStarted(property: Property<*>) {
        undoManager?.replace(seek.properties)
    }

    override fun onProgress(progress: Float) {
        // Ticks that arrive before the player is ready are ignored. Otherwise the playhead, the
        // applied speed and the time label all follow the current position.
        if (player.player.isReady) {
            val value = player.player.position
            seek.updatePosition(value)
            player.player.speedController.applySpeedAt(progress)
            updateTimeLabel(value)
            // Once playback hides the play button, the tutorial cursor is removed.
            if (!play.isVisible()) {
                removeTutorialCursor()
            }
        }
    }

    override fun onQualitySelected(quality: Quality) {
        // Only the quality's name is tracked; the chosen quality itself is not passed on with the
        // export result.
        Tracker.qualityChoice(quality.name)
        proceedWithExport()
    }

    override fun onPropertyDragged(property: Property<*>) {
        undoManager?.updateProperty(seek.properties, property)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        undoManager?.let { outState.putParcelable("undo_manager", it) }
    }

    override fun onPropertyDragEnded(property: Property<*>) {
        removeTutorialCursor()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // A fresh start, with no saved state, re-enables the tap tutorial; a restored one keeps
        // the preference as it was.
        undoManager = savedInstanceState?.getParcelable<UndoManager>("undo_manager") ?: UndoManager()
        if (savedInstanceState == null) {
            App.pref().enableTutorial("tutorial_handles_tap")
        }
        hintSpeed.text = getString(R.string.tutorial_edit_speed) + "\n" + getString(
                R.string.tutorial_full_video
        )
        // setupPlayer runs before the buttons are wired and ends by calling
        // onPropertySelected(null), so the add buttons start out matching the project type.
        setupPlayer()
        setupSpeedAndHistoryButtons()
        toolbar.findViewById<MaterialButton>(R.id.actionNext).setOnClickListener {
            // The export flow starts only through router.runAfterPrivacy.
            router?.runAfterPrivacy {
                onDoneRequested()
            }
        }
    }

    override fun onPropertySelected(property: Property<*>?) {
        if (seek != null) {
            // While a speed segment is selected, the add buttons are hidden and the clear button
            // turns into an accent-coloured done button that only clears the selection.
            if (property is SpeedProperty) {
                hintSpeed.setGone()
                fast.setGone()
                slow.setGone()
                menuItem?.isVisible = false
                clear.setTextColor(ContextCompat.getColor(context!!, R.color.accent))
                clear.text = getString(R.string.edit_done)
                clear.setOnClickListener {
                    seek.clearSelection()
                    hintSpeed.setVisible()
                    menuItem?.isVisible = true
                }
                if (property.mode == SpeedMode.Slow) {
                    // The picker writes the new speed straight into the selected property and
                    // refreshes the timeline, without going through undoManager.
                    slowValues.setValueListener {
                        property.speed = it
                        seek.refreshProperties()
                    }
                    slowValues.setValue(property.speed)
                    slowValues.setVisible()
                    fastValues.setGone()
                } else {
                    fastValues.setVisible()
                    fastValues.setValue(property.speed)
                    fastValues.setValueListener {
                        property.speed = it
                        seek.refreshProperties()
                    }
                    slowValues.setGone()
                }
            } else {
                // The hint is re-shown only for a selected property that is not a SpeedProperty; a
                // null selection leaves it as it is.
                if (property != null)
                    hintSpeed.setVisible()
                clear.setTextColor(ContextCompat.getColor(context!!, R.color.edit_speed_clear))
                clear.text = getString(R.string.edit_speed_clean)
                clear.setOnClickListener {
                    removeTutorialCursor()
                    hintSpeed.setGone()
                    // Clearing an already-empty list is skipped, so no empty history step is
                    // recorded.
                    if (seek.properties.isNotEmpty()) {
                        undoManager?.clear()
                    }
                }
                menuItem?.isVisible = true
                fastValues.setGone()
                // Detaching the value listeners stops the pickers from editing a property that is
                // no longer selected.
                fastValues.setValueListener(null)
                slowValues.setGone()
                slowValues.setValueListener(null)
                when (project!!.type) {
                    Action.Slow -> slow.setVisible()
                    Action.Fast -> fast.setVisible()
                    Action.SlowFast, Action.StopMotion, Action.Merge -> {
                        fast.setVisible()
                        slow.setVisible()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The player is released before the superclass tears down the view.
        player.release()
        super.onDestroyView()
    }
}
