package com.lordevio.v3.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.router.NavigationRouter
import com.lordevio.ui.router.ProjectRouter
import com.lordevio.ui.store.StorePackFragment
import photo.and.video.collage.R
import java.io.Serializable

/**
 * Hosts the pack screen (StorePackFragment). Like the main activity it is the router of the
 * fragments it hosts; leaving the pack screen closes the activity.
 */
class PackActivity : BaseActivity(), ProjectRouter {

    companion object Launcher {
        private const val EXTRA_TRACKER_DATA = "tracker_data"
        private const val EXTRA_PACK = "pack"

        fun start(activity: Activity, trackerData: Bundle?, pack: ItemPack<*>? = null) {
            activity.startActivity(Intent(activity, PackActivity::class.java).apply {
                putExtra(EXTRA_TRACKER_DATA, trackerData)
                putExtra(EXTRA_PACK, pack as? Serializable)
            })
        }
    }

    private val navigationRouter by lazy { NavigationRouter.create(this, this) }

    fun router(): NavigationRouter = navigationRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        if (savedInstanceState == null) {
            openFromBundle(intent?.extras ?: Bundle())
        }
    }

    override fun onBackPressed() {
        val current = currentFragment()
        if (current == null || !navigationRouter.handleBack(current)) super.onBackPressed()
    }

    /** The bundle is the pack screen's arguments: the pack it shows and the tracker data its purchases are tracked with. */
    override fun openFromBundle(bundle: Bundle) {
        replace(StorePackFragment().apply { arguments = bundle })
    }

    override fun clearBackStack() = finish()

    override fun finishFlow() = finish()

    override fun runAfterPrivacy(action: () -> Unit) = showPrivacy(currentFragment(), action)

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
