package com.lordevio.ui.audio

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.n_2
import androidx.viewpager.widget.ViewPager
import com.lordevio.ui.App
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.audio.widget.TrackListener
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.ContentLayout
import com.lordevio.ui.base.annotation.Flagged
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import kotlinx.android.synthetic.main.fragment_audio_pager.*
import lib.core.android.ext.fadeIn
import lib.core.android.ext.fadeOut
import lib.core.android.ext.gone
import lib.core.android.ext.hideKeyboard
import lib.core.android.ext.visible
import lib.core.android.tools.crash.CrashReporter
import photo.and.video.collage.R
import java.io.File

@Flagged
@TitleRes(title = R.string.add_music_track_title)
@ContentLayout(layout = R.layout.fragment_audio_pager)
class AudioPagerFragment : BaseFragment(), LazyToolbar.SearchListener, TrackListener {

    /**
     * Keeps the tab strip in step with swipes. tabs is read null-safely, so a callback that
     * arrives after the view is gone does nothing.
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            /* no-op */
        }

        override fun onPageScrollStateChanged(state: Int) {
            /* no-op */
        }

        override fun onPageSelected(position: Int) {
            tabs?.m(position, true)
        }
    }

    private val pageChangeListener = PageChangeListener()

    /**
     * The same pageChangeListener instance goes to both H here and b in K1, so both calls act on
     * one listener.
     */
    override fun F1() {
        super.F1()
        pager.H(pageChangeListener)
    }

    override fun K1() {
        super.K1()
        pager.b(pageChangeListener)
    }

    class AudioPagerAdapter(fm: FragmentManager,
                            private val searchView: EditText,
                            private val addCallback: TrackListener)
        : n_2(fm, 1) {

        /**
         * Must match the branches in a: position 0 is the remote page and 1 the local page. Any
         * other position throws.
         */
        override fun getCount(): Int = 2

        override fun a(position: Int): Fragment {
            return when (position) {
                0 -> AudioRemoteFragment()
                        .apply { setAddCallback(addCallback) }
                // Only the local page gets the toolbar search field, which is why onSearch
                // switches to index 1.
                1 -> AudioLocalFragment()
                        .apply {
                            setSearchView(searchView)
                            setAddCallback(addCallback)
                        }
                else -> throw IllegalArgumentException()
            }
        }
    }

    override fun O1(view: View, bundle: Bundle?) {
        super.O1(view, bundle)

        // This fragment is the TrackListener for both pages, so selections from either page drive
        // the add button.
        pager.adapter = AudioPagerAdapter(childFragmentManager, toolbar.searchEdit, this)
        tabs.setOnPositionChangedListener { position ->
            pager?.setCurrentItem(position, true)
        }
        // Puts the tabs on the pager's current item without animation, because the pager may not
        // start on page 0.
        tabs.m(pager.currentItem, false)
        toolbar.setSearchListener(this)
        toolbar.findViewById<CircleActionButton>(R.id.actionSearch).setOnClickListener { toolbar.openSearch() }

        // attach here is balanced by detach in v1.
        App.downloadWatcher().attach(this)
    }

    override fun onSearch() {
        hideKeyboard()
        // Tab and page are both set to 1 because search results are shown only on the local page.
        tabs.m(1, true)
        pager?.setCurrentItem(1, true)
    }

    override fun onTrackStopped() {
        add.fadeOut()
    }

    override fun v1() {
        super.v1()
        App.downloadWatcher().detach()
    }

    override fun onTrackSelected(entry: AudioTrack) {
        add.fadeIn()
        toolbar.collapseSearch()
        // The listener is replaced on every selection, so the button always acts on the latest
        // track. The spinner replaces it while the download runs.
        add.setOnClickListener {
            add.gone()
            addSpinner.visible()
            handleDownloadEntry(entry)
            Tracker.audioAdded(entry)
        }
    }

    fun onDownloadFinished(info: com.huxq17.download.h.c) {
        // Only FINISHED opens the file. Updates in any other state are ignored.
        if (info.d() == com.huxq17.download.h.c.a.FINISHED) {
            openFile(info.a())
        }
    }

    private fun openFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            val uri = Uri.fromFile(file)

            (activity as? AudioLibraryActivity)?.selectAudio(uri)
        } else {
            // A missing file is reported. The toast is shown only while a context is still
            // available.
            CrashReporter.report(IllegalArgumentException("File not exists $path"))
            if (context != null) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Resumes stopped downloads, pauses running ones and opens finished or cached files.
    private fun handleDownloadEntry(track: AudioTrack) {
        val downloadInfo = track.task
        if (downloadInfo != null) {
            when (downloadInfo.d()) {
                com.huxq17.download.h.c.a.FINISHED -> {
                    openFile(downloadInfo.a())
                }
                // FAILED takes the same branch as STOPPED and PAUSED. States not listed here fall
                // through to the no-op.
                com.huxq17.download.h.c.a.FAILED,
                com.huxq17.download.h.c.a.STOPPED,
                com.huxq17.download.h.c.a.PAUSED -> {
                    com.huxq17.download.b.d(downloadInfo.b())
                }
                com.huxq17.download.h.c.a.RUNNING -> {
                    com.huxq17.download.b.c(downloadInfo.b())
                }
                else -> { /* no-op */
                }
            }
        } else {
            // Without a task, a cached track opens straight from entry.url and no request is made.
            if (track.isCached()) {
                openFile(track.entry.url)
            } else {
                val request = com.huxq17.download.b.a(track.entry.url)
                request.m()
                request.n()
            }
        }

    }

}
