package com.lordevio.ui.collage

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import photo.and.video.collage.R
import java.io.File
import java.time.Duration

/** The app from its start screen, as a user taps it: privacy accepted, storage allowed, the collage gallery. */
class CollageStart(media: File) {

    val activity: MainActivity

    init {
        Device.useMediaFolder(media)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        shown<PrivacyDialog>()!!.requireView().findViewById<View>(R.id.accept).performClick()
        idle()
    }

    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    inline fun <reified T : Fragment> shown(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    fun <T : View> find(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /** Taps the gallery's tab (0 videos, 1 photos), then [count] tiles of its page from the [from]th on. */
    fun pick(tab: Int, count: Int, from: Int = 0) {
        if (count == 0) return
        find<SegmentedButtonGroup>(R.id.tabs).getChildAt(tab).performClick()
        idle()
        val pages = find<ViewPager2>(R.id.pager).getChildAt(0) as RecyclerView
        val grid = pages.findViewHolderForAdapterPosition(tab)!!.itemView as RecyclerView
        for (i in from until from + count) {
            grid.scrollToPosition(i)
            idle()
            grid.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            idle()
        }
    }

    /** Taps the item at the position of a list (or the view with the id inside it), scrolled into view. */
    fun tap(list: Int, position: Int, id: Int = View.NO_ID) {
        val recycler = find<RecyclerView>(list)
        recycler.scrollToPosition(position)
        idle()
        val item = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == View.NO_ID) item else item.findViewById(id)).performClick()
        idle()
    }

    /** Taps Next (or another button) and waits, while the processing works, for the given screen. */
    inline fun <reified T : Fragment> next(button: Int): T {
        find<View>(button).performClick()
        Device.waitFor(180) { shown<T>() != null }
        return shown<T>()!!
    }
}
