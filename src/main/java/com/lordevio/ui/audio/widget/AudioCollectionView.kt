/*
 * Renders one audio collection as a tinted card with a translated title and a list of its tracks.
 * Assigning a different pack calls refresh, which rebuilds the list with a new adapter each time.
 * The delegate and the track click listener are read only inside refresh, so they must be set
 * before the pack, or refresh must be called again. Without a delegate, the card and title still
 * update but the track list gets no new adapter.
 */
package com.lordevio.ui.audio.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.log.ActionLabels
import app.util.gone
import app.util.visible
import com.lordevio.ui.audio.library.entries.AudioCollection
import com.lordevio.ui.audio.library.entries.AudioTrack
import com.lordevio.ui.base.state.StatefulListAdapter.LoadState
import kotlinx.android.synthetic.main.audio_collection_view.view.*
import photo.and.video.collage.R

class AudioCollectionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.audio_collection_view, this)
    }

    var pack: AudioCollection? = null
        set(value) {
            // Assigning an equal pack is ignored, so no rebuild happens.
            if (field != value) {
                field = value
                refresh()
            }
        }

    var onTrackClickListener: ((AudioTrack) -> Unit)? = null

    var delegate: AudioWidgetDelegate? = null

    fun refresh() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The card tint is applied only on API 21 and above.
            card.backgroundTintList = ColorStateList.valueOf(Color.parseColor(pack?.color))
        }
        // With no pack, an empty key is passed for translation.
        title.text = ActionLabels.translateString(title.context, pack?.title_key ?: "")
        tracks.layoutManager = LinearLayoutManager(context)
        delegate?.let {
            val adapter = AudioTrackAdapter(it).apply { retryAction = { } }
            val count = pack?.tracks?.size ?: 0
            // Long packs show only the first four tracks until expanded
            if (count > 4) {
                expand.visible()
                expand.text = context.getString(R.string.suggested_music_pack_expand_button_title)
                expand.setOnClickListener {
                    // Expanded state comes from the button's current text, not a flag: with 7
                    // tracks, one tap shows all 7 and a second tap returns to 4.
                    val isExpand = expand.text ==
                            context.getString(R.string.suggested_music_pack_expand_button_title)
                    if (isExpand) {
                        adapter.searchItems = pack?.tracks
                        expand.text = context.getString(R.string.suggested_music_pack_collapse_button_title)
                    } else {
                        adapter.searchItems = pack?.tracks?.take(4)
                        expand.text = context.getString(R.string.suggested_music_pack_expand_button_title)
                    }
                }
                adapter.searchItems = pack?.tracks?.take(4)
            } else {
                expand.gone()
                adapter.searchItems = pack?.tracks
            }
            adapter.state = LoadState.Search
            // The listener is captured here, so later reassignments take effect only after the
            // next refresh.
            adapter.trackClickListener = onTrackClickListener
            tracks.adapter = adapter
        }
    }
}
