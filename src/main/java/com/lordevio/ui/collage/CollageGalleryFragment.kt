/*
 * Lets the user pick media items for a collage across gallery pages, then hands the selection on.
 * Once the view is ready, it shows the privacy prompt and rate dialog in effect modes and asks for
 * storage permission; only then does initGallery build the selection manager and pager. The tabs
 * and the pager keep each other's position in step. The Next button appears once enough items are
 * chosen, and a tap either returns them to CollageMoreGalleryActivity or passes a
 * CollageGalleryState to the router. The selection and loop flag go into the saved bundle and are
 * read back on recreation.
 */
package com.lordevio.ui.collage

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.base.permission.requestNecessaryPermission
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.gallery.adapter.GalleryPagerAdapter
import com.lordevio.ui.gallery.adapter.SelectionManager
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.main.MainBaseFragment
import app.log.CollageConfig
import app.util.animateGone
import app.util.animateShow
import app.util.setGone
import app.util.showSnackbarOnFragment
import kotlinx.android.synthetic.main.fragment_collage_gallery.*
import photo.and.video.collage.R

@BackButton
@LayoutRes(layout = R.layout.fragment_collage_gallery)
@TitleRes(title = R.string.gallery_title)
class CollageGalleryFragment : MainBaseFragment(), PrivacyDialog.AcceptListener {

    /**
     * Stays null until initGallery runs, which happens only after storage permission is granted,
     * so onSaveState skips saving until then.
     */
    private var selection: SelectionManager<MediaItem>? = null

    /**
     * Moves the segmented tabs to the page the user swiped to; the position check avoids setting
     * the tab again when the change started from the tab itself.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (tabs.position != position) {
                tabs.setPosition(position, true)
            }
        }
    }

    /**
     * Uses the limit from the hosting activity's intent when opened through
     * CollageMoreGalleryActivity, and 9 otherwise.
     */
    private val maxSelect get() = (activity as? CollageMoreGalleryActivity)?.getMaxSelectExtra() ?: 9
    /**
     * Adding to an existing collage needs only one item, while a new collage needs at least two.
     */
    private val requiredCount get() = if (isMoreGalleryActivity) 1 else 2

    private val isMoreGalleryActivity get() = activity is CollageMoreGalleryActivity

    private fun deliverResult(items: List<MediaItem>) {
        (activity as? CollageMoreGalleryActivity)?.setResultItems(items)
    }

    /**
     * Reads back the saved selection and loop flag when the bundle holds them, and otherwise
     * starts from a default CollageGalleryState.
     */
    private fun initGallery(state: Bundle?, max: Int) {
        val gallery = state?.getParcelable<CollageGalleryState>(GALLERY_STATE)
            ?: CollageGalleryState()
        selection = SelectionManager<MediaItem>(SelectionManager.SelectMode.Number)
        selection?.maxCount = max
        // Selecting past maxCount shows a snackbar instead of adding the item.
        selection?.limitReachedAction = { showLimitError() }
        selection?.selectionListener = { _, _ ->
            updateNextButton(selection?.size ?: 0)
        }
        selection?.items = gallery.selected
        isLoop.isEnabled = true
        isLoop.isChecked = gallery.loop

        // The non-null assertion holds because selection was assigned just above.
        pager.adapter = GalleryPagerAdapter(requireContext(), selection!!, state)
        next.setOnClickListener {
            performAction {
                val items = selection!!.items
                // With requiredCount 2 and max 9, a tap with 1 or 10 items does nothing, while 2
                // to 9 items go through.
                if (requiredCount <= items.size && max >= items.size) {
                    Tracker.trackCollageMedia(items)

                    if (isMoreGalleryActivity) {
                        deliverResult(items)
                    } else {
                        router?.onFragmentResult(this, CollageGalleryState(
                            items, isLoop.isChecked))
                    }
                }
            }
        }
        tabs.setOnPositionChangedListener(object : SegmentedButtonGroup.OnPositionChangedListener {
            override fun onPositionChanged(position: Int) {
                if (pager.currentItem != position) {
                    pager?.setCurrentItem(position, true)
                }
            }
        })
        // Puts the tabs on the pager's current page without animation, so both start on the same
        // page.
        tabs.setPosition(pager.currentItem, false)
        updateNextButton(selection!!.size)
        // Registered here and removed again in onDestroyView.
        pager.registerOnPageChangeCallback(pageChangeListener)

    }

    private fun showLimitError() {
        val error = getString(R.string.collage_picker_limit_error, maxSelect.toString())
        showSnackbarOnFragment(this, error)
    }

    private fun updateNextButton(size: Int) {
        if (size >= requiredCount) next.animateShow()
        else next.animateGone()
    }

    /**
     * Runs when the privacy dialog is accepted and starts the gallery with no saved state.
     */
    override fun onAccepted() {
        requestNecessaryPermission(PermissionType.Storage) {
            initGallery(null, maxSelect)
        }
    }

    override fun isBackEnabled(): Boolean {
        // Back is blocked while collage mode is on, whatever the base class decides.
        if (CollageConfig.isCollageMode()) return false
        return super.isBackEnabled()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Saves nothing if the gallery was never set up or the loop view is already gone.
        val selectedList = selection?.items?.toList() ?: return
        val loop = isLoop?.isChecked ?: return

        outState.putParcelable(GALLERY_STATE, CollageGalleryState(selectedList, loop))
        (pager?.adapter as? GalleryPagerAdapter)?.saveState(outState)
    }

    override fun onViewReady(savedState: Bundle?) {
        super.onViewReady(savedState)
        if (isMoreGalleryActivity) isLoop.setGone()

        // In effect modes the gallery waits for the privacy callback and then permission;
        // otherwise it waits only for permission.
        if (CollageConfig.isAnyEffectMode()) {
            router?.showPrivacy(this) {
                requestNecessaryPermission(PermissionType.Storage) {
                    initGallery(savedState, maxSelect)
                }
            }
            router?.showRateDialog()
        } else requestNecessaryPermission(PermissionType.Storage) {
            initGallery(savedState, maxSelect)
        }
    }

    override fun onDestroyView() {
        // Removed first because the callback touches tabs, which belong to the view being
        // destroyed.
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroyView()
    }

    companion object {
        private const val GALLERY_STATE = "state_gallery"
    }
}
