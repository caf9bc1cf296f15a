/*
 * Hosts a two-page pager of track lists, remote at position 0 and local at position 1, with a tab
 * strip and a toolbar search, and turns a chosen track into an audio file handed to the hosting
 * activity. Tabs and pager follow each other: a tab change calls setCurrentItem, and while the
 * fragment is resumed a page selection calls selectTab. Both pages report to this fragment through
 * TrackListener, and onTrackSelected arms the add button. A click on it starts, resumes or pauses
 * a Pump download, or opens a finished or cached file through openFile.
 */
package com.lordevio.ui.audio

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.audio.widget.TrackListener
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import kotlinx.android.synthetic.main.fragment_audio_pager.*
import app.util.fadeIn
import app.util.fadeOut
import app.util.gone
import app.util.hideKeyboard
import app.util.visible
import app.log.CrashLogger
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import photo.and.video.collage.R
import java.io.File

@BackButton
@TitleRes(title = R.string.add_music_track_title)
@LayoutRes(layout = R.layout.fragment_audio_pager)
class AudioPagerFragment : BaseFragment(), LazyToolbar.SearchListener, TrackListener {

    /**
     * Only onPageSelected acts, moving the tab strip when the user swipes; tabs is null-checked
     * because the view may already be gone.
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            /* no-op */
        }

        override fun onPageScrollStateChanged(state: Int) {
            /* no-op */
        }

        override fun onPageSelected(position: Int) {
            tabs?.selectTab(position, true)
        }
    }

    private val pageChangeListener = PageChangeListener()

    /**
     * The same pageChangeListener instance goes to both remove here and add in onResume, so both
     * calls act on one listener.
     */
    override fun onPause() {
        super.onPause()
        pager.removeOnPageChangeListener(pageChangeListener)
    }

    override fun onResume() {
        super.onResume()
        pager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Each getItem call builds a new page fragment and passes it the shared callbacks by setter;
     * with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    class AudioPagerAdapter(fm: FragmentManager,
                            private val searchView: EditText,
                            private val addCallback: TrackListener)
        : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Must match the branches in getItem: position 0 is the remote page and 1 the local page. Any
         * other position throws.
         */
        override fun getCount(): Int = 2

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> AudioRemoteFragment()
                        .apply { setAddCallback(addCallback) }
                1 -> AudioLocalFragment()
                        .apply {
                            setSearchView(searchView)
                            setAddCallback(addCallback)
                        }
                else -> throw IllegalArgumentException()
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // childFragmentManager nests the pages in this fragment's lifecycle, the toolbar's search
        // field is shared with the local page, and this fragment is the TrackListener for both
        // pages.
        pager.adapter = AudioPagerAdapter(childFragmentManager, toolbar.searchEdit, this)
        tabs.setOnPositionChangedListener { position ->
            pager?.setCurrentItem(position, true)
        }
        // Without animation, so a pager restored to a page other than 0 shows the matching tab at
        // once.
        tabs.selectTab(pager.currentItem, false)
        toolbar.setSearchListener(this)
        toolbar.findViewById<CircleActionButton>(R.id.actionSearch).setOnClickListener { toolbar.openSearch() }

        // attach here is balanced by detach in onDestroyView.
        App.downloadWatcher().attach(this)
    }

    /**
     * Moves both the tab and the pager to page 1, the local page that holds the shared search
     * field.
     */
    override fun onSearch() {
        hideKeyboard()
        tabs.selectTab(1, true)
        pager?.setCurrentItem(1, true)
    }

    override fun onTrackStopped() {
        add.fadeOut()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.downloadWatcher().detach()
    }

    /**
     * Each selection replaces the click handler, so the add button always acts on the latest
     * entry; the click swaps the button for a spinner before handling the download.
     */
    override fun onTrackSelected(entry: AudioTrack) {
        add.fadeIn()
        toolbar.collapseSearch()
        add.setOnClickListener {
            add.gone()
            addSpinner.visible()
            handleDownloadEntry(entry)
            Tracker.trackMusicEntry(entry)
        }
    }

    /**
     * Any status other than FINISHED is ignored here.
     */
    fun onDownloadFinished(info: DownloadInfo) {
        if (info.status == DownloadInfo.Status.FINISHED) {
            openFile(info.filePath)
        }
    }

    /**
     * An existing file goes to the activity as a file Uri, but only if the host is
     * AudioLibraryActivity; a missing file is logged, and a toast is shown only while a context is
     * still attached.
     */
    private fun openFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            val uri = Uri.fromFile(file)

            (activity as? AudioLibraryActivity)?.selectAudio(uri)
        } else {
            CrashLogger.logException(IllegalArgumentException("File not exists $path"))
            if (context != null) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Resumes stopped downloads, pauses running ones and opens finished or cached files.
    private fun handleDownloadEntry(track: AudioTrack) {
        val downloadInfo = track.task
        if (downloadInfo != null) {
            when (downloadInfo.status) {
                DownloadInfo.Status.FINISHED -> {
                    openFile(downloadInfo.filePath)
                }
                // Failed, stopped and paused downloads all resume, and a running one pauses, so
                // repeated clicks toggle it; any other status does nothing.
                DownloadInfo.Status.FAILED,
                DownloadInfo.Status.STOPPED,
                DownloadInfo.Status.PAUSED -> {
                    Pump.resume(downloadInfo.id)
                }
                DownloadInfo.Status.RUNNING -> {
                    Pump.pause(downloadInfo.id)
                }
                else -> { /* no-op */
                }
            }
        } else {
            // A track with no task but marked cached opens entry.url directly as a file path;
            // otherwise a new request is submitted with breakpoint download disabled.
            if (track.cached) {
                openFile(track.entry.url)
            } else {
                val request = Pump.newRequest(track.entry.url)
                request.disableBreakPointDownload()
                request.submit()
            }
        }

    }

}
