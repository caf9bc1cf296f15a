/*
 * Hosts CollageGalleryFragment as a picker for adding items to a collage. A caller opens it with
 * start, passing the selection limit as an extra that the fragment reads through
 * getMaxSelectExtra. The fragment then calls setResultItems, which returns the chosen items as a
 * parcelable array and closes the activity. The caller reads them back with parseResult.
 */
package com.lordevio.ui.collage

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.gallery.model.MediaItem
import photo.and.video.collage.R

class CollageMoreGalleryActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        replace(CollageGalleryFragment())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Makes the toolbar up arrow act like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Puts the items in the result intent as an array and finishes at once, so the caller receives
     * RESULT_OK with them.
     */
    fun setResultItems(list: List<MediaItem>) {
        setResult(RESULT_OK, Intent().apply {
            putExtra(KEY_RESULT, list.toTypedArray())
        })
        finish()
    }

    /**
     * Falls back to 9 when the extra or the intent is missing.
     */
    fun getMaxSelectExtra() = intent?.getIntExtra(KEY_MAX_SELECT, 9) ?: 9

    companion object {
        fun start(activity: BaseActivity, maxSelect: Int) {
            Intent(activity, CollageMoreGalleryActivity::class.java).apply {
                putExtra(KEY_MAX_SELECT, maxSelect)
            }.let {
                // The caller's onActivityResult must match this request code to pick up the
                // result.
                activity.startActivityForResult(it, 9483)
            }
        }

        /**
         * Returns null when data or the extra is missing, or when the array cannot be cast to a
         * MediaItem list.
         */
        fun parseResult(data: Intent?): List<MediaItem>? {
            return data?.getParcelableArrayExtra(KEY_RESULT)?.toList() as? List<MediaItem>
        }
        private const val KEY_RESULT = "KEY_COLLAGE_MORE_RESULT"
        private const val KEY_MAX_SELECT = "KEY_MAX_SELECT"
    }
}
