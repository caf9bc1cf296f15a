/*
 * Shows AudioTrack entries in a RecyclerView through StatefulListAdapter and defines the progress,
 * empty and error holders that AudioCollectionAdapter also uses. Each row is inflated as an
 * AudioTrackView, which gets the shared delegate once at creation and the click listener and track
 * on every bind. The state rows come from their own layouts. Only the error row has behaviour: its
 * retry button calls retryAction.
 */
package com.lordevio.ui.audio.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.base.state.StatefulListAdapter
import photo.and.video.collage.R

class AudioTrackAdapter(
    private val delegate: AudioWidgetDelegate
) : StatefulListAdapter<AudioTrack, AudioTrackAdapter.AudioTrackHolder, AudioTrackAdapter.ProgressHolder, AudioTrackAdapter.EmptyHolder, AudioTrackAdapter.ErrorHolder>() {

    /**
     * Each bind copies this into the row, so a change reaches a row only after that row is
     * rebound.
     */
    var trackClickListener: ((AudioTrack) -> Unit)? = null

    var retryAction: (() -> Unit)? = null

    class AudioTrackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of fragment_audio_item must be an AudioTrackView, or this cast throws.
         */
        val trackView = itemView as AudioTrackView
    }

    override fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): AudioTrackHolder {
        val view = inflater.inflate(R.layout.fragment_audio_item, parent, false)
        val viewHolder = AudioTrackHolder(view)
        // Assigned once per holder, because bindItem updates only the listener and the entry.
        viewHolder.trackView.delegate = delegate
        return viewHolder
    }

    override fun bindItem(holder: AudioTrackHolder, item: AudioTrack?, position: Int) {
        holder.trackView.onTrackClickListener = trackClickListener
        holder.trackView.entry = item
    }

    /**
     * Has no fields, because the progress row is only shown and never bound with data.
     */
    class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun createProgressHolder(inflater: LayoutInflater, parent: ViewGroup): ProgressHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_progress, parent, false)
        return ProgressHolder(view)
    }

    class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of fragment_audio_empty must be a TextView, or creating the holder throws.
         */
        private val textView = itemView as TextView
    }

    override fun createEmptyHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_empty, parent, false)
        return EmptyHolder(view)
    }

    class ErrorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The error layout must contain a view with id retry that is an AppCompatTextView.
         */
        val retryButton: AppCompatTextView = itemView.findViewById(R.id.retry)
    }

    override fun createErrorHolder(inflater: LayoutInflater, parent: ViewGroup): ErrorHolder {
        val view =
            inflater.inflate(R.layout.fragment_audio_error, parent, false)
        return ErrorHolder(view)
    }

    override fun bindError(holder: ErrorHolder, position: Int) {
        // retryAction is resolved at click time, so it can be set or replaced after the row is
        // bound.
        holder.retryButton.setOnClickListener { retryAction?.invoke() }
    }

}
