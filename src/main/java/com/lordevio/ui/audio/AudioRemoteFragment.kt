/*
 * Lists remote audio collections and plays track previews through the hosting activity's player.
 * onViewCreated builds the list adapter around a delegate holding the player, its state stream,
 * download progress and the fragment's disposables, then loads, first asking for storage
 * permission when the repository needs it. loadCollections moves the adapter through Loading to
 * Search, Empty or Error and keeps the subscription in the fragment's disposables. Taps on tracks
 * reach entryHandler, which toggles the preview and reports the choice to the callback set through
 * setAddCallback.
 */
package com.lordevio.ui.audio

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordevio.ui.App
import com.lordevio.ui.audio.data.AudioRepository
import com.lordevio.ui.audio.library.entries.AudioCollection
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.audio.widget.AudioCollectionAdapter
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
import io.reactivex.internal.disposables.DisposableContainer
import com.huxq17.download.core.DownloadInfo
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_audio_recycler.*
import app.util.applySchedulers
import photo.and.video.collage.R

@KeepActionBar
@LayoutRes(layout = R.layout.fragment_audio_recycler)
class AudioRemoteFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    lateinit var adapter: AudioCollectionAdapter
    private var addCallback: TrackListener? = null

    /**
     * Read again on each access, and null whenever the host is not an AudioLibraryActivity.
     */
    val audioSource: AudioSourceProvider?
        get() = (activity as? AudioLibraryActivity)?.audioPlayer()
    val playerStates: Observable<SourceHolder<String>>?
        get() = (activity as? AudioLibraryActivity)?.playerStates()

    /**
     * Does nothing without a player. A track counts as current when the player's source equals its
     * remote URL or its local path, preferring entry.path over getLocalPath(); for example a
     * source equal to getRemoteUrl() while isPlayable stops the preview, and any other tap reports
     * onTrackSelected and starts entry.getSource().
     */
    private val entryHandler: (AudioTrack) -> Unit = { entry ->
        val player = audioSource
        if (player != null) {
            val entryUrl = entry.getRemoteUrl()
            val entryPath = entry.path ?: entry.getLocalPath()
            val source = player.source
            // The trailing == true turns a null source into false.
            val isCurrentTrack = source?.let { it == entryUrl || it == entryPath } == true

            // Tapping the track that is already playing stops it.
            if (player.isPlayable && isCurrentTrack) {
                addCallback?.onTrackStopped()
                player.stop()
            } else {
                addCallback?.onTrackSelected(entry)
                player.startDownload(entry.getSource())
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        App.getAppComponent().injectAudioRemote(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Player, states and progress are read once here, so the delegate keeps this snapshot
        // instead of asking the activity again.
        val player = audioSource
        val states = playerStates
        // Progress updates are passed only when the repository enables downloads; otherwise the
        // delegate gets null.
        val updates = if (audioRepository.downloadsEnabled()) App.downloadWatcher().updates() else null
        val fragmentDisposables = disposables
        adapter = AudioCollectionAdapter(object : AudioWidgetDelegate {
            override val audioController: AudioSourceProvider? = player
            override val selectionEvents: Observable<SourceHolder<String>>? = states
            override val downloadProgress: Observable<DownloadInfo>? = updates
            override val disposables: DisposableContainer = fragmentDisposables
        }).apply {
            // Retry reloads through postAction.
            retryAction = {
                postAction {
                    loadCollections()
                }
            }
        }

        if (audioRepository.needsStoragePermission()) {
            requestNecessaryPermission(PermissionType.Storage) {
                // The permission result can arrive after the fragment has lost its context, so
                // loading is skipped then.
                if (context != null) {
                    loadCollections()
                }
            }
        } else {
            loadCollections()
        }
    }

    private fun loadCollections() {
        adapter.state = StatefulListAdapter.LoadState.Loading

        // Layout manager and adapter are set again on every load, retries included.
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        val disposable = audioRepository.collection()
                .applySchedulers()
                .subscribe({ collectionList ->
                    if (collectionList != null) {
                        // A non-null list fills the adapter and installs the click handler; the
                        // download watcher is started only now, and only when downloads are
                        // enabled.
                        recycler.post {
                            onCollectionsLoaded(collectionList)
                            adapter.searchItems = collectionList
                            adapter.state = StatefulListAdapter.LoadState.Search
                            adapter.trackClickListener = entryHandler

                            if (audioRepository.downloadsEnabled()) {
                                App.downloadWatcher().start()
                            }
                        }
                    } else {
                        recycler.post {
                            adapter.state = StatefulListAdapter.LoadState.Empty
                        }
                    }
                }, { error ->
                    error.printStackTrace()
                    // Errors are printed and shown as the Error state, which offers the retry
                    // action.
                    adapter.state = StatefulListAdapter.LoadState.Error
                })
        // Kept in the fragment's disposables so the subscription can be disposed with them.
        addDisposable(disposable)
    }

    fun onCollectionsLoaded(collectionList: List<AudioCollection>) {
        /* no-op */
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getAddCallback(): TrackListener? {
        return addCallback
    }

    /**
     * Set by the pager adapter; with null, entryHandler still plays and stops previews but reports
     * to nobody.
     */
    fun setAddCallback(callback: TrackListener?) {
        addCallback = callback
    }

}
