/*
 * Runs the collage editing screen. It picks a CollageState from the saved bundle, then the
 * project, then a fresh default, and pushes it into the CollageView and the bottom panel. It also
 * wires the toolbar, the option buttons and the edit buttons. Edit mode lives in
 * CollageView.isEditing, and each change to it is followed by updateControls, which swaps the
 * visible controls, tutorials and loop checkbox. Every change to the cell list goes through
 * applyLayout, which reloads grid choices for the new count. The video player is paused, started
 * and released along with the fragment lifecycle.
 */
package com.lordevio.ui.collage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.collage.enums.CollageTutorial
import com.lordevio.ui.collage.provider.Grid
import com.lordevio.ui.collage.provider.LayoutLoader
import com.lordevio.ui.collage.widget.CollageBottomPanel
import com.lordevio.ui.collage.widget.CollageLayoutChooser
import com.lordevio.ui.collage.widget.CollageTileCheckbox
import com.lordevio.ui.collage.widget.TutorialOverlay
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.preview.CollageBackground
import com.lordevio.ui.collage.widget.preview.CollageView
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.dialog.collage.CollagePremiumDialog
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.router.BackHandler
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.google.android.material.button.MaterialButton
import photo.and.video.collage.R

/**
 * Serves as the bottom panel's CollageCallback, receives the premium dialog's choice and takes
 * part in back handling through BackHandler.
 */
@BackButton
@LayoutRes(layout = R.layout.fragment_collage)
class CollageFragment : MainBaseFragment(), CollageCallback, CollagePremiumDialog.PremiumListener,
    BackHandler {

    /**
     * Created in onViewReady before bindState, because bindState reaches applyLayout, which calls
     * loadGrids on it; reading it earlier would throw for an uninitialized lateinit.
     */
    private lateinit var gridProvider: LayoutLoader

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        gridProvider = LayoutLoader(requireContext())
        App.appComponent.initStart()
        // The key "state_collage" is the same one onSaveState writes, so a recreated fragment
        // prefers its own saved state over the project's.
        val fromBundle = savedInstanceState?.getParcelable<CollageState>("state_collage")
        val state =
            fromBundle ?: project?.collageState ?: CollageState()
        // bindState runs before the listeners below and already calls updateControls, so the
        // controls start out matching the restored edit flag.
        bindState(state)
        // Closing the panel calls runIfPremium with no block, so its only effect is to open the
        // premium dialog when a dark background is chosen without access; toolbar actions are then
        // refreshed because the panel's isOpened changed.
        requireView().findViewById<CollageBottomPanel>(R.id.panel).closeListener = {
            runIfPremium()
            refreshActions()
        }
        requireView().findViewById<CollageBottomPanel>(R.id.panel).openListener =
            { refreshActions() }
        // Each option button records the tap and then switches the panel's content; the background
        // button does this through restore().
        requireView().findViewById<TextView>(R.id.collageBackground).setOnClickListener {
            Tracker.collageOptionsTap(it)
            requireView().findViewById<CollageBottomPanel>(R.id.panel).restore()
        }
        requireView().findViewById<TextView>(R.id.collageLayout).setOnClickListener {
            Tracker.collageOptionsTap(it)
            requireView().findViewById<CollageBottomPanel>(R.id.panel).showLayoutPanel()
        }
        requireView().findViewById<TextView>(R.id.collageFilters).setOnClickListener {
            Tracker.collageOptionsTap(it)
            requireView().findViewById<CollageBottomPanel>(R.id.panel).showFilters()
        }
        showZoomTutorial()
        requireView().findViewById<LazyToolbar>(R.id.toolbar)
            .findViewById<CircleActionButton>(R.id.actionEdit)
            .setOnClickListener {
                // Entering edit mode sets the flag first, so that updateControls reads the new
                // value through isEditing().
                requireView().findViewById<CollageView>(R.id.collage).isEditing = true
                updateControls()
            }

        requireView().findViewById<LazyToolbar>(R.id.toolbar)
            .findViewById<MaterialButton>(R.id.actionNext)
            .setOnClickListener {
                Tracker.collageDone()
                // Nothing happens unless the privacy step runs this block and hasMatchingCells is
                // true; after the premium gate, the router receives the collage's processing data
                // as this fragment's result.
                router?.runAfterPrivacy {
                    if (!requireView().findViewById<CollageView>(R.id.collage).hasMatchingCells()) return@runAfterPrivacy
                    runIfPremium {
                        val background =
                            requireView().findViewById<CollageView>(R.id.collage).collageBackground
                        Tracker.applyCollageBackground(background)
                        router?.onFragmentResult(this, requireView().findViewById<CollageView>(R.id.collage).collageProcessingData())
                    }
                }
            }
        requireView().findViewById<LazyToolbar>(R.id.toolbar)
            .findViewById<LinearLayout>(R.id.actions).visibility =
            if (requireView().findViewById<CollageView>(R.id.collage).isEditing) View.GONE else View.VISIBLE
    }

    /**
     * Runs block when the user has access or the background is not dark; otherwise it shows the
     * premium dialog and block does not run. With a null block, only the dialog can result.
     */
    private fun runIfPremium(block: (() -> Unit)? = null) {
        if (App.purchaseManager.hasAccess()) {
            block?.invoke()
        } else {
            val collageBackground =
                requireView().findViewById<CollageView>(R.id.collage).collageBackground
            if (!collageBackground.isDarkBackground) {
                block?.invoke()
            } else {
                showPremiumDialog(collageBackground)
            }
        }
    }

    private fun exitEditMode() {
        requireView().findViewById<CollageView>(R.id.collage).isEditing = false
        updateControls()
    }

    /**
     * Returns false when the view or the model list is null.
     */
    private fun hasVideoCell(): Boolean {
        return view?.findViewById<CollageView>(R.id.collage)?.models
            ?.find { it.item.type == MediaType.Video } != null
    }

    /**
     * The loop checkbox takes state.loop first and the collage then copies it. Radius and distance
     * are set on the collage before the panel reads them back from it. The saved grid is passed to
     * applyLayout so that it survives whenever its cell count still fits.
     */
    private fun bindState(state: CollageState) {
        requireView().findViewById<CollageBottomPanel>(R.id.panel).panelListener = this
        requireView().findViewById<CollageTileCheckbox>(R.id.isLoop).isChecked = state.loop
        requireView().findViewById<CollageTileCheckbox>(R.id.isLoop).onCheckedListener =
            { checked ->
                requireView().findViewById<CollageView>(R.id.collage).loop = checked
            }
        requireView().findViewById<CollageView>(R.id.collage).loop =
            requireView().findViewById<CollageTileCheckbox>(R.id.isLoop).isChecked
        requireView().findViewById<CollageView>(R.id.collage).radius = state.radius
        requireView().findViewById<CollageView>(R.id.collage).distance = state.distance
        requireView().findViewById<CollageView>(R.id.collage).setCollageBackground(state.background)
        applyLayout(state.models, state.grid)
        requireView().findViewById<CollageBottomPanel>(R.id.panel).setRadiusCollage(
            requireView().findViewById<CollageView>(R.id.collage).radius)
        requireView().findViewById<CollageBottomPanel>(R.id.panel).setDistanceCollage(
            requireView().findViewById<CollageView>(R.id.collage).distance)
        requireView().findViewById<MaterialButton>(R.id.editAdd).isEnabled =
            requireView().findViewById<CollageView>(R.id.collage).modelCount != 9
        requireView().findViewById<MaterialButton>(R.id.editAdd).setOnClickListener {
            // Asks the gallery only for the free slots up to 9; for example, with 6 cells it
            // requests 3.
            router?.openMoreGallery(9 - requireView().findViewById<CollageView>(R.id.collage).modelCount)
        }
        requireView().findViewById<MaterialButton>(R.id.editApply)
            .setOnClickListener { exitEditMode() }
        updateControls()
        // Closing a cell in the collage reaches onCellClosed.
        requireView().findViewById<CollageView>(R.id.collage).closeListener =
            ::onCellClosed
    }

    private fun isEditing(): Boolean {
        return view?.findViewById<CollageView>(R.id.collage)?.isEditing == true
    }

    private fun showPremiumDialog(collageBackground: CollageBackground) {
        CollagePremiumDialog.show(this, collageBackground)
    }

    /**
     * The remaining list is worked out before anything is removed. If no cells remain, the screen
     * navigates back once it is attached; otherwise the cell is removed and the layout rebuilt
     * with no saved grid. For example, closing one of 3 cells loads the 2-cell grids and picks the
     * first.
     */
    private fun onCellClosed(model: CellModel) {
        val leftModels =
            requireView().findViewById<CollageView>(R.id.collage).models?.minus(model) ?: return
        if (leftModels.isEmpty())
            runWhenAttached {
                router?.handleBack(this@CollageFragment)
            } else {
            requireView().findViewById<CollageView>(R.id.collage).removeCell(model)
            applyLayout(leftModels)
        }
    }

    /**
     * The overlay is added to the root ConstraintLayout and anchored to the collage, and its
     * dismiss callback removes it again. The zoom tutorial below works the same way.
     */
    private fun showSwapTutorial() {
        if (TutorialOverlay.shouldShow(CollageTutorial.TUTORIAL_SWAP)) {
            val view = TutorialOverlay.show(requireActivity(), CollageTutorial.TUTORIAL_SWAP) {
                requireView().findViewById<ConstraintLayout>(R.id.layout).removeView(it)
            }
            requireView().findViewById<ConstraintLayout>(R.id.layout).addView(view)
            view.attachTo(requireView().findViewById(R.id.layout), R.id.collage)
        }
    }

    private fun showZoomTutorial() {
        if (TutorialOverlay.shouldShow(CollageTutorial.TUTORIAL_ZOOM)) {
            val view = TutorialOverlay.show(requireActivity(), CollageTutorial.TUTORIAL_ZOOM) {
                requireView().findViewById<ConstraintLayout>(R.id.layout).removeView(it)
            }
            requireView().findViewById<ConstraintLayout>(R.id.layout).addView(view)
            view.attachTo(requireView().findViewById(R.id.layout), R.id.collage)
        }
    }

    /**
     * In edit mode the panel closes, the background and layout buttons hide, add and apply show,
     * and the swap tutorial may appear. Leaving edit mode reverses this and may show the zoom
     * tutorial. The filters button is not touched here.
     */
    private fun updateControls() {
        val isEdit = isEditing()
        requireView().findViewById<LazyToolbar>(R.id.toolbar).findViewById<LinearLayout>(R.id.actions).visibility = if (isEdit) View.GONE else View.VISIBLE
        refreshActions()
        if (isEdit) {
            requireView().findViewById<CollageBottomPanel>(R.id.panel).close()
            requireView().findViewById<TextView>(R.id.collageBackground).setGone()
            requireView().findViewById<TextView>(R.id.collageLayout).setGone()
            requireView().findViewById<MaterialButton>(R.id.editAdd).setVisible()
            requireView().findViewById<MaterialButton>(R.id.editApply).setVisible()
            showSwapTutorial()
        } else {
            requireView().findViewById<TextView>(R.id.collageLayout).setVisible()
            requireView().findViewById<TextView>(R.id.collageBackground).setVisible()
            requireView().findViewById<MaterialButton>(R.id.editAdd).setGone()
            requireView().findViewById<MaterialButton>(R.id.editApply).setGone()
            showZoomTutorial()
        }
        updateLoopCheckbox()
    }

    /**
     * The loop checkbox shows only while editing and only when at least one cell holds a video.
     */
    private fun updateLoopCheckbox() {
        if (hasVideoCell() && isEditing()) {
            view?.findViewById<CollageTileCheckbox>(R.id.isLoop)?.setVisible()
        } else {
            view?.findViewById<CollageTileCheckbox>(R.id.isLoop)?.setGone()
        }
    }

    /**
     * Appends to the current cells and rebuilds the layout; it does nothing if the collage has no
     * model list.
     */
    private fun addCells(additionalCells: List<CellModel>) {
        val currentModels = requireView().findViewById<CollageView>(R.id.collage).models ?: return
        applyLayout(currentModels.plus(additionalCells))
    }

    /**
     * The add button is turned off once there are 9 cells. A given grid is kept only when it is
     * not null and has exactly as many cells as models; otherwise the first loaded layout is used.
     * For example, a saved 4-cell grid with 3 models falls back to layouts[0] for 3. The grid is
     * assigned before the models.
     */
    private fun applyLayout(models: List<CellModel>, grid: Grid? = null) {
        requireView().findViewById<MaterialButton>(R.id.editAdd).isEnabled = models.size != 9
        val itemCount = models.size
        val layouts = gridProvider.loadGrids(itemCount)
        requireView().findViewById<CollageBottomPanel>(R.id.panel)
            .findViewById<CollageLayoutChooser>(R.id.layoutChooser)
            .showLayouts(layouts)
        if (grid == null || grid.cells.size != itemCount) {
            requireView().findViewById<CollageView>(R.id.collage).grid = layouts[0]
        } else {
            requireView().findViewById<CollageView>(R.id.collage).grid = grid
        }
        requireView().findViewById<CollageView>(R.id.collage).models = models
        updateLoopCheckbox()
    }

    /**
     * Slider changes from the panel go straight to the collage with no check.
     */
    override fun onRadiusChanged(value: Float) {
        requireView().findViewById<CollageView>(R.id.collage).radius = value
    }

    override fun onDistanceChanged(value: Float) {
        requireView().findViewById<CollageView>(R.id.collage).distance = value
    }

    /**
     * The panel passes an untyped item: a colour Int, a CollageImage or a BackgroundTexture.
     */
    override fun onBackgroundChanged(collageBackground: Any) {
        requireView().findViewById<CollageView>(R.id.collage).setCollageBackground(collageBackground)
    }

    /**
     * A grid picked in the chooser replaces the current one; the chooser only lists grids loaded
     * for the current cell count.
     */
    override fun onGridSelected(layout: Grid) {
        requireView().findViewById<CollageView>(R.id.collage).grid = layout
    }

    /**
     * The subscription source is COLLAGE_IMAGES when the background has an image and
     * COLLAGE_GRADIENTS otherwise; the screen opens only after the privacy step.
     */
    override fun onPremiumSelected(collageBackground: CollageBackground) {
        router?.runAfterPrivacy {
            val property = if (collageBackground.hasImage)
                Tracker.ProSource.COLLAGE_IMAGES
            else
                Tracker.ProSource.COLLAGE_GRADIENTS
            router?.openSubscription(property.toBundle())
        }
    }

    /**
     * While editing, back only leaves edit mode and consumes the event; otherwise BackHandler's
     * default decides.
     */
    override fun onBackPressed(): Boolean {
        if (isEditing()) {
            exitEditMode()
            return true
        }
        return super<BackHandler>.onBackPressed()
    }

    /**
     * Toolbar actions show only when the collage is not in edit mode and the panel is closed.
     */
    private fun refreshActions() {
        val showActions = !requireView().findViewById<CollageView>(R.id.collage).isEditing &&
                !requireView().findViewById<CollageBottomPanel>(R.id.panel).isOpened
        requireView().findViewById<LazyToolbar>(R.id.toolbar).findViewById<LinearLayout>(R.id.actions).visibility = if (showActions) View.VISIBLE else View.GONE
    }

    /**
     * Playback pauses and resumes with the fragment and is released when its view is destroyed.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<CollageView>(R.id.collage).pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<CollageView>(R.id.collage).startPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<CollageView>(R.id.collage).releasePlayer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9483: request code of the gallery that picks additional media
        if (resultCode == Activity.RESULT_OK && requestCode == 9483) {
            // A null or empty result is ignored; each picked item becomes a new CellModel added
            // after the existing cells.
            val items = CollageMoreGalleryActivity.parseResult(data) ?: return
            if (items.isEmpty()) return
            val models = items.map { item -> CellModel(item = item) }
            addCells(models)
        }
    }

    /**
     * The early return inside the argument skips saving entirely when the view or its state is
     * null.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putParcelable(
            "state_collage", view?.findViewById<CollageView>(R.id.collage)?.state ?: return
        )
    }
}
