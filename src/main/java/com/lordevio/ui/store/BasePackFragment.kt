package com.lordevio.ui.store

import android.os.Bundle
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.main.MainBaseFragment

abstract class BasePackFragment : MainBaseFragment() {
    /**
     * Null when the fragment has no arguments or no bundle is stored under this key.
     */
    fun getTrackerData(): Bundle? = arguments?.getBundle("tracker_data")

    /** The pack the screen shows; null when none was passed. */
    fun getPack(): ItemPack<*>? = arguments?.getSerializable("pack") as? ItemPack<*>
}
