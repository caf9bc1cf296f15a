/*
 * Hosts the subscription screen in a single frame layout. start passes the tracker bundle as an
 * intent extra. onCreate hands that bundle to a new SubscriptionFragment only on first creation,
 * so after recreation the restored fragment stays instead of a second one being added. The toolbar
 * home item acts like Back.
 */
package com.lordevio.ui.subscription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.core.ActivityInitializer
import com.lordevio.ui.base.BaseActivity
import photo.and.video.collage.R

class SubscriptionActivity : BaseActivity() {
    companion object Launcher {
        fun start(activity: Activity, tracker: Bundle) {
            activity.startActivity(Intent(activity, SubscriptionActivity::class.java).apply {
                putExtra("tracker_data", tracker)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityInitializer.initialize(this)
        setContentView(R.layout.activity_frame)
        // Null when started without the extra; the fragment then gets a null tracker bundle and
        // logs nothing.
        val data = intent?.extras?.getBundle("tracker_data")
        // Not on the back stack: Back leaves the activity instead of an empty frame.
        if (savedInstanceState == null) replace(SubscriptionFragment.newInstance(data))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
