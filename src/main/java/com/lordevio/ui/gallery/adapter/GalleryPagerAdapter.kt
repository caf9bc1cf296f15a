/*
 * Supplies a two-page pager whose pages are GalleryRecyclerView lists, page 0 set up for videos
 * and every other index for photos, both given the same SelectionManager. Pages are inflated with
 * extra bottom padding, and when bound they get their media type and a scroll state read from the
 * bundle passed at construction. Each bound page is remembered so saveState can write its current
 * state back under the key it was read from.
 */
package com.lordevio.ui.gallery.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.gallery.model.MediaItem
import com.lordevio.ui.gallery.model.MediaType
import com.lordevio.ui.gallery.widget.GalleryRecyclerView
import photo.and.video.collage.R

class GalleryPagerAdapter(context: Context,
                          private val selectManager: SelectionManager<MediaItem>,
                          private val savedState: Bundle?) : RecyclerView.Adapter<GalleryPagerAdapter.PagerViewHolder>() {

    /**
     * Null until that page is bound; kept so saveState can reach the page's current state.
     */
    private var imageRecycler: GalleryRecyclerView? = null
    private var videoRecycler: GalleryRecyclerView? = null

    /**
     * Twice the normal spacing plus the collage button height, applied to every page when it is
     * created.
     */
    private val bottomPadding = context.dimenInt(R.dimen.normal) * 2 +
            context.dimenInt(R.dimen.edit_collage_button_height)
    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: PagerViewHolder, index: Int) {
        // page 0 lists videos, page 1 lists photos
        holder.itemView.run {
            if (index == 0) {
                videoRecycler = findViewById<GalleryRecyclerView>(R.id.recycler)
                findViewById<GalleryRecyclerView>(R.id.recycler).setup(MediaType.Video, selectManager)
                // A null bundle or a missing key sets the state to null.
                findViewById<GalleryRecyclerView>(R.id.recycler).state = savedState?.getParcelable("state_scroll_video")
            } else {
                imageRecycler = findViewById<GalleryRecyclerView>(R.id.recycler)
                findViewById<GalleryRecyclerView>(R.id.recycler).setup(MediaType.Image, selectManager)
                findViewById<GalleryRecyclerView>(R.id.recycler).state = savedState?.getParcelable("state_scroll_photo")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val view = inflater.inflate(R.layout.collage_gallery_recycler, parent, false) as GalleryRecyclerView
        view.setBottomPadding(bottomPadding)
        return PagerViewHolder(view)
    }

    fun saveState(bundle: Bundle) {
        // A page that has not been bound writes null under its key.
        bundle.putParcelable("state_scroll_video", videoRecycler?.state)
        bundle.putParcelable("state_scroll_photo", imageRecycler?.state)
    }

    override fun getItemCount() = 2

    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
