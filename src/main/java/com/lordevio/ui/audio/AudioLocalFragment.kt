/*
 * Lists the device's music from LocalAudioRepository and reloads whenever the attached search
 * EditText changes. The repository is injected through the app component in onCreate. The adapter
 * is built in onViewCreated with the host activity's shared player and state stream. The first
 * load waits for the storage permission. Each load cancels the previous one and shows Loading,
 * then Search, Empty or Error.
 */
package com.lordevio.ui.audio

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.applySchedulers
import com.huxq17.download.core.DownloadInfo
import com.lordevio.ui.App
import com.lordevio.ui.audio.data.LocalAudioRepository
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.audio.widget.AudioTrackAdapter
import com.lordevio.ui.audio.widget.AudioWidgetDelegate
import com.lordevio.ui.audio.widget.TrackListener
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.KeepActionBar
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.base.permission.requestNecessaryPermission
import com.lordevio.ui.base.state.StatefulListAdapter
import com.lordevio.ui.edit.player.SourceHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer
import kotlinx.android.synthetic.main.fragment_audio_recycler.*
import photo.and.video.collage.R

/**
 * The device's music, filtered by the toolbar search text. Tapping a row plays it (tapping the
 * playing row stops it) and reports the selection like the remote page.
 */
@KeepActionBar
@LayoutRes(layout = R.layout.fragment_audio_recycler)
class AudioLocalFragment : BaseFragment() {

    /**
     * Set by injectAudioLocal in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: LocalAudioRepository

    private var addCallback: TrackListener? = null
    private var searchView: EditText? = null
    private var adapter: AudioTrackAdapter? = null
    private var loading: Disposable? = null

    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        // Text changes only reload while the adapter exists, that is, between onViewCreated and
        // onDestroyView. Text typed earlier is picked up by the first load, which reads the
        // field's current text.
        override fun afterTextChanged(s: Editable?) {
            if (adapter != null) loadTracks(s?.toString())
        }
    }

    private val entryHandler: (AudioTrack) -> Unit = { entry ->
        val player = (activity as? AudioLibraryActivity)?.audioPlayer()
        if (player != null) {
            // A tap on the row whose source is already loaded and playable stops it. Any other tap
            // reports the track and hands its source to startDownload, so tapping A and then B
            // switches to B.
            if (player.isPlayable && player.source == entry.getSource()) {
                addCallback?.onTrackStopped()
                player.stop()
            } else {
                addCallback?.onTrackSelected(entry)
                player.startDownload(entry.getSource())
            }
        }
    }

    /**
     * Moves the watcher from any previous field to the new one, so only one field drives searches.
     */
    fun setSearchView(view: EditText) {
        searchView?.removeTextChangedListener(searchWatcher)
        searchView = view
        view.addTextChangedListener(searchWatcher)
    }

    fun setAddCallback(callback: TrackListener?) {
        addCallback = callback
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        App.getAppComponent().injectAudioLocal(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val library = activity as? AudioLibraryActivity
        val fragmentDisposables = disposables
        adapter = AudioTrackAdapter(object : AudioWidgetDelegate {
            override val audioController: AudioSourceProvider? = library?.audioPlayer()
            override val selectionEvents: Observable<SourceHolder<String>>? = library?.playerStates()
            override val downloadProgress: Observable<DownloadInfo>? = null
            override val disposables: DisposableContainer = fragmentDisposables
        }).apply {
            // Retry re-runs the load through postAction with the field's current search text.
            retryAction = { postAction { loadTracks(searchView?.text?.toString()) } }
            trackClickListener = entryHandler
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // The context check skips the load when the permission result arrives after the fragment
        // has detached.
        requestNecessaryPermission(PermissionType.Storage) {
            if (context != null) loadTracks(searchView?.text?.toString())
        }
    }

    private fun loadTracks(query: String?) {
        val adapter = adapter ?: return
        // Disposing the earlier query first stops a slow, older result from overwriting a newer
        // one, for example when typing "ab" after "a".
        loading?.dispose()
        adapter.state = StatefulListAdapter.LoadState.Loading
        loading = repository.tracks(query)
                .applySchedulers()
                .subscribe({ tracks ->
                    adapter.searchItems = tracks
                    adapter.state = if (tracks.isEmpty()) StatefulListAdapter.LoadState.Empty
                    else StatefulListAdapter.LoadState.Search
                }, { error ->
                    error.printStackTrace()
                    adapter.state = StatefulListAdapter.LoadState.Error
                })
        // Also registered with the fragment's disposables so that it is disposed along with them.
        loading?.let { addDisposable(it) }
    }

    override fun onDestroyView() {
        searchView?.removeTextChangedListener(searchWatcher)
        // With the adapter null, later search callbacks and loadTracks calls return early.
        adapter = null
        super.onDestroyView()
    }
}
