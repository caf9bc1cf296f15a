/*
 * Shows the store list and sends each tap to the right screen. onViewCreated gives a
 * StorePackAdapter a fixed list and sets it on the packs RecyclerView with a vertical linear
 * layout. The list is EmptyItemPack first, then every FilterPack value, then every FontPack value.
 * Taps come back to onPackClick: EmptyItemPack opens the subscription screen, and any other pack
 * opens its pack screen. Each call carries a tracker bundle that names where the tap came from.
 */
package com.lordevio.v3.store

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.core.items.EmptyItemPack
import com.lordevio.core.items.FilterPack
import com.lordevio.core.items.FontPack
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.v3.store.widget.StorePackAdapter
import photo.and.video.collage.R

/**
 * The store: the Pro promo card, then every filter and font pack. A pack opens its pack screen;
 * the promo card opens the Pro screen.
 */
@LayoutRes(R.layout.store_fragment)
class StoreFragment : MainBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = StorePackAdapter(requireContext(), R.drawable.store_pack_placeholder_image, R.layout.store_pack_item)
        // EmptyItemPack is the first row, and onPackClick tells it apart by equality, not by its
        // position.
        adapter.items = listOf<ItemPack<*>>(EmptyItemPack) + FilterPack.values() + FontPack.values()
        adapter.clickListener = ::onPackClick
        view.findViewById<RecyclerView>(R.id.packs).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    /**
     * When router() gives null, both branches do nothing, so the tap is dropped.
     */
    private fun onPackClick(pack: ItemPack<*>) {
        if (pack == EmptyItemPack) {
            router()?.openSubscription(Tracker.ProSource.MAIN_PACKS.toBundle())
        } else {
            router()?.openPack(pack, Tracker.PackSource.MAIN.toBundle())
        }
    }
}
