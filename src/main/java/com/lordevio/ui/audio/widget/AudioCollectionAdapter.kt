/*
 * Shows a list of AudioCollection entries in a RecyclerView through StatefulListAdapter, which
 * also supplies holders for progress, empty and error states. Each row is inflated as an
 * AudioCollectionView. The row gets the shared delegate once when it is created, then gets the
 * current click listener and collection on every bind. The three state holders are the classes
 * from AudioTrackAdapter, built from the same layouts, so both adapters show the same loading,
 * empty and error rows.
 */
package com.lordevio.ui.audio.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.audio.library.entries.AudioCollection
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.audio.widget.AudioTrackAdapter.EmptyHolder
import com.lordevio.ui.audio.widget.AudioTrackAdapter.ErrorHolder
import com.lordevio.ui.audio.widget.AudioTrackAdapter.ProgressHolder
import com.lordevio.ui.base.state.StatefulListAdapter
import photo.and.video.collage.R

class AudioCollectionAdapter(
    private val delegate: AudioWidgetDelegate
) : StatefulListAdapter<AudioCollection, AudioCollectionAdapter.AudioCollectionHolder, ProgressHolder, EmptyHolder, ErrorHolder>() {

    /**
     * Copied into a row only when that row is bound, so rows already on screen keep the old value
     * until they are rebound.
     */
    var trackClickListener: ((AudioTrack) -> Unit)? = null

    var retryAction: (() -> Unit)? = null

    class AudioCollectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of audio_collection_item must be an AudioCollectionView, or this cast throws
         * when the holder is created.
         */
        val collectionView = itemView as AudioCollectionView
    }

    override fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): AudioCollectionHolder {
        val view = inflater.inflate(R.layout.audio_collection_item, parent, false)
        val viewHolder = AudioCollectionHolder(view)
        // Assigned only here, at creation, because the delegate is fixed for the adapter's
        // lifetime and does not need to be set again on rebind.
        viewHolder.collectionView.delegate = delegate
        return viewHolder
    }

    override fun bindItem(holder: AudioCollectionHolder, item: AudioCollection?, position: Int) {
        holder.collectionView.onTrackClickListener = trackClickListener
        // A null item is passed through unchanged to the view.
        holder.collectionView.pack = item
    }

    override fun createProgressHolder(inflater: LayoutInflater, parent: ViewGroup): ProgressHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_progress, parent, false)
        return ProgressHolder(view)
    }

    override fun createEmptyHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_empty, parent, false)
        return EmptyHolder(view)
    }

    override fun createErrorHolder(inflater: LayoutInflater, parent: ViewGroup): ErrorHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_error, parent, false)
        return ErrorHolder(view)
    }

    override fun bindError(holder: ErrorHolder, position: Int) {
        // The lambda reads retryAction when the button is clicked, so a value assigned later takes
        // effect without rebinding.
        holder.retryButton.setOnClickListener { retryAction?.invoke() }
    }

}
