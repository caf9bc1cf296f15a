/*
 * Fills the main screen's feature list with an adapter over every Feature value and wires the
 * store and settings buttons to swap in their fragments through the hosting BaseActivity. A tapped
 * feature goes to the router: the Pro card opens the subscription screen, and a pack card opens
 * its pack, each with its own tracker source.
 */
package com.lordevio.v3.main

import android.os.Bundle
import android.view.View
import com.lordevio.core.items.Feature
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.v3.main.widget.FeatureAdapter
import com.lordevio.v3.main.widget.MainRecyclerView
import com.lordevio.v3.settings.SettingsFragment
import com.lordevio.v3.store.StoreFragment
import photo.and.video.collage.R

/**
 * Main screen of the world edition: the feature cards (Pro first, then the packs), the store and
 * the settings.
 */
@LayoutRes(R.layout.main_nav_host_fragment)
class MainNavHostFragment : MainBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cards appear in the declaration order of Feature.
        val adapter = FeatureAdapter(requireContext(), Feature.values().toList())
        adapter.onItemClick = ::onFeatureClick
        view.findViewById<MainRecyclerView>(R.id.features).adapter = adapter

        view.findViewById<View>(R.id.store).setOnClickListener {
            (activity as? BaseActivity)?.replaceFragment(StoreFragment())
        }
        view.findViewById<View>(R.id.settings).setOnClickListener {
            (activity as? BaseActivity)?.replaceFragment(SettingsFragment())
        }
    }

    /**
     * The Pro card opens the Pro screen; a pack card opens that pack.
     */
    private fun onFeatureClick(feature: Feature) {
        val pack = feature.pack
        // A non-Pro feature without a pack also falls back to the subscription screen. If router()
        // returns null, the tap does nothing.
        if (feature == Feature.Pro || pack == null) {
            router()?.openSubscription(Tracker.ProSource.MAIN_PRO_CARD.toBundle())
        } else {
            router()?.openPack(pack, Tracker.PackSource.MAIN.toBundle())
        }
    }
}
