/*
 * Robolectric tests of how MainActivity starts. The first test covers the privacy dialog over the
 * collage gallery and its policy link, then the storage request with a denial and a grant from the
 * permission view. It also checks the media listed in each tab, and the permission helper's
 * handling of pending requests. The second test covers how VIEW and SEND intents, shortcut extras
 * and notification extras set the start screen's project, and whether the Pro offer opens. The
 * last test checks that back ends the activity. The tests idle the main looper after each action
 * so that posted work runs before the assertions.
 */
package com.lordevio.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.permission.PermissionType
import com.lordevio.ui.collage.CollageGalleryFragment
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.router.Action
import com.lordevio.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import photo.and.video.collage.R
import testing.TestMedia

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup runs the activity's lifecycle up to resumed. Idling afterwards lets dialogs and
     * fragments posted during start appear.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The cast fails the test at once if the start screen is not the collage gallery.
     */
    private fun gallery(activity: MainActivity) = activity.currentFragment() as CollageGalleryFragment

    private fun privacyDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.name) as PrivacyDialog?

    /** Taps the first character of the text's link, as a finger would. */
    private fun tapLink(view: TextView) {
        val text = view.text as Spannable
        // single() requires the text to hold exactly one URLSpan.
        val start = text.getSpanStart(text.getSpans(0, text.length, URLSpan::class.java).single())
        val line = view.layout.getLineForOffset(start)
        // The x position is 2 px past the left edge of the link's first character, so it falls
        // inside the link rather than on its border.
        val x = view.totalPaddingLeft + view.layout.getPrimaryHorizontal(start) + 2
        // The y position is the middle of the link's line, since top and bottom are averaged.
        val y = view.totalPaddingTop + (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f
        val time = SystemClock.uptimeMillis()
        // Only an UP event is handed to the text's movement method, and that alone opens the link.
        view.movementMethod.onTouchEvent(view, text, MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun startShowsPrivacyOverTheGalleryThenAsksStorageAndListsTheMedia() {
        TestMedia.photo(folder.root, "a.jpg", "red", 320, 240)
        TestMedia.photo(folder.root, "b.jpg", "blue", 320, 240)
        TestMedia.video(folder.root, "c.mp4", 2)
        // The media folder holds two photos and one video, which are the counts checked per tab at
        // 562 and 565.
        Device.useMediaFolder(folder.root)
        // The launcher intent stands for a start from the home screen.
        val activity = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

        // The edition's start screen, with a collage project, under the privacy dialog.
        assertEquals(Action.Collage, gallery(activity).project!!.type)
        val dialog = privacyDialog(activity)!!
        tapLink(dialog.requireView().findViewById(R.id.privacyLink))
        val policy = shadowOf(app).nextStartedActivity
        assertEquals("com.lordevio.ui.policy.DocumentsActivity", policy.component!!.className)
        // The link opens the policy page from the app's assets in DocumentsActivity.
        assertEquals("file:///android_asset/docs/policy.html", policy.getStringExtra("link"))
        // Before the policy is accepted, the pager has no adapter, so no media is listed.
        assertNull(pager(activity).adapter)

        // Accept: stored, and the gallery asks for storage through its permission view.
        dialog.requireView().findViewById<View>(R.id.accept).performClick()
        idle()
        assertNull(privacyDialog(activity))
        // Accepting stores the answer, so showIfNotAccepted now returns false.
        assertFalse(PrivacyDialog.showIfNotAccepted(activity, null))
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in request.requestedPermissions)

        // Deny once: the permission view explains; allow from there, as a user does.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // Every permission is denied while a rationale should be shown, which brings up the
        // permission view.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val permissionView = activity.findViewById<View>(R.id.permissionView)
        assertEquals(View.VISIBLE, permissionView.visibility)
        // The permission is granted before the view's button is clicked, so the request that the
        // click makes can be answered granted.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        (permissionView as ViewGroup).getChildAt(2).performClick() // its action button
        idle()
        // The click made a new request, which is answered granted below.
        val again = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
            IntArray(again.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        // Granting hides the permission view again.
        assertEquals(View.GONE, permissionView.visibility)

        // The videos tab lists the video, the photos tab the two photos.
        val pager = pager(activity)
        // There are two tabs: videos at 0 and photos at 1.
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, page(pager, 0).adapter!!.itemCount)
        // Switching without smooth scroll binds page 1 at once.
        pager.setCurrentItem(1, false)
        idle()
        assertEquals(2, page(pager, 1).adapter!!.itemCount)

        // Two requests asked together: each runs once when granted, not again on a later request.
        val helper = gallery(activity).permissionHelper
        // runs counts how often the camera callback fires.
        var runs = 0
        helper.requestNecessary(PermissionType.Camera) { runs++ }
        helper.requestNecessary(PermissionType.Microphone) {}
        idle()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The result array passed in is empty. The count at 577 shows that the camera callback
        // still ran once, with both permissions granted by then, and that the later Storage
        // request did not run it again.
        PermissionType.Microphone.run { helper.onRequestPermissionsResult(requestCode, permissions, IntArray(0)) }
        helper.requestNecessary(PermissionType.Storage) {}
        idle()
        assertEquals(1, runs)
        // A request that a reset dropped does not run when its permission comes later.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // Audio is denied, so this callback stays pending.
        helper.requestNecessary(PermissionType.Microphone) { runs++ }
        idle()
        // The helper is reset and then attached again to the gallery and its view.
        helper.reset()
        helper.attach(gallery(activity), gallery(activity).requireView())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The request dropped by the reset is not run, so runs stays at 1.
        helper.checkPendingGranted()
        assertEquals(1, runs)
    }

    private fun pager(activity: MainActivity) = activity.findViewById<ViewPager2>(R.id.pager)

    private fun page(pager: ViewPager2, index: Int): RecyclerView {
        // ViewPager2 holds its pages in a RecyclerView, its first child.
        val pages = pager.getChildAt(0) as RecyclerView
        // The width is 720 px, which is 360dp at xhdpi's 2x. Measuring and laying out the pages
        // binds them, so their view holders exist.
        pages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        pages.layout(0, 0, 720, 1000)
        // Each page is a RecyclerView of its own; the !! fails the test if the page at that index
        // is not bound.
        return pages.findViewHolderForAdapterPosition(index)!!.itemView as RecyclerView
    }

    @Test
    fun openingFromOutsideReachesTheStartScreenOrTheProOffer() {
        val video = TestMedia.video(folder.root, "clip.mp4", 2)
        Device.useMediaFolder(folder.root)

        // A video opened with the app: the start screen works on it. The router reads only intents with
        // extras; a bare VIEW intent is a plain start.
        assertNull(gallery(start(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*"))).project!!.sources)
        // Adding EXTRA_TITLE gives the intent extras, so the router reads its data.
        val viewed = start(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*")
            .putExtra(Intent.EXTRA_TITLE, video.name))
        assertEquals(Uri.fromFile(video), gallery(viewed).project!!.sources!!.singleUri)
        assertEquals(Action.Collage, gallery(viewed).project!!.type)

        // A video shared from the media store: its file.
        val shared = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, null)!!
            .use { it.moveToFirst(); Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.getString(0)) }
        // The stream is the content URI of the first video row in the media store.
        val sent = start(Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, shared))
        // The project holds the video's file URI rather than the shared content URI.
        assertEquals(Uri.fromFile(video), gallery(sent).project!!.sources!!.singleUri)

        // Shortcuts and notifications: "main" opens the start screen only; "pro" and notify_key the Pro offer too.
        shadowOf(app).clearNextStartedActivities()
        gallery(start(Intent().putExtra("SCREEN", "main")))
        // A "main" shortcut opens no other activity.
        assertNull(shadowOf(app).nextStartedActivity)
        for (intent in listOf(Intent().putExtra("SCREEN", "pro"), Intent().putExtra("notify_key", true))) {
            gallery(start(intent))
            val offer = shadowOf(app).nextStartedActivity
            assertEquals(SubscriptionActivity::class.java.name, offer.component!!.className)
            // Both the "pro" shortcut and notify_key true open the offer with the
            // LOCALE_NOTIFICATION source.
            assertEquals(Tracker.ProSource.LOCALE_NOTIFICATION,
                Tracker.ProSource.fromBundle(offer.getBundleExtra("tracker_data")))
        }
        // A false notify_key is just a start.
        gallery(start(Intent().putExtra("notify_key", false)))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun backOnTheStartScreenEndsTheActivity() {
        val activity = start()
        // The policy is accepted first, so that back reaches the start screen rather than the
        // dialog.
        privacyDialog(activity)!!.requireView().findViewById<View>(R.id.accept).performClick()
        idle()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
