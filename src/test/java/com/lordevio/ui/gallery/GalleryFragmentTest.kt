/*
 * Robolectric tests of the video picker, opened for a project of a given Action over three
 * 2-second videos that stand as the device's media. The first test picks a video and checks that
 * the cut screen got that file. It then films through the camera intent and checks that the cut
 * screen opens the filmed bytes. The second test checks that merge picks keep their order through
 * a deselect and a reorder, and reach the merge screen in that order.
 */
package com.lordevio.ui.gallery

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.gallery.widget.ChooseRecyclerView
import com.lordevio.ui.main.EditScreens
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.merge.MergeFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GalleryFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The video picker over a device with three videos, for a project of the type. The router goes to it
     * by name (as back from the cut screen does), with the project of the screen opened last.
     */
    private fun openGallery(type: Action): Pair<MainActivity, GalleryFragment> {
        val videos = listOf("a.mp4", "b.mp4", "c.mp4").map { TestMedia.video(folder.root, it, 2) }
        Device.useMediaFolder(folder.root)
        // The permissions are granted up front, so opening the picker does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // a device's public folders lie in its external storage
        folder.newFolder("storage").toPath().let {
            // Both the external storage root and the public directory point at the same new
            // folder.
            ShadowEnvironment.setExternalStorageDirectory(it)
            ShadowEnvironment.setExternalStoragePublicDirectory(it)
        }
        val activity = EditScreens.start()
        // The router gets a project of the given type, built on the first video, before the picker
        // is shown.
        activity.router().onProjectSelected(Project(SourceComposite(Uri.fromFile(videos[0])), type = type))
        EditScreens.idle()
        activity.router().showToast(GalleryFragment::class.java.name)
        EditScreens.idle()
        val gallery = EditScreens.screen(activity) as GalleryFragment
        // The wait polls, with 30 as its limit, until the gallery recycler has three children, one
        // per video.
        Device.waitFor(30) { gallery.requireView().findViewById<RecyclerView>(R.id.gallery).childCount == 3 }
        return activity to gallery
    }

    private fun GalleryFragment.cell(index: Int) = requireView().findViewById<RecyclerView>(R.id.gallery).getChildAt(index)

    @Test
    fun aPickedOrFilmedVideoOpensTheCutScreen() {
        val (activity, gallery) = openGallery(Action.Slow)
        // Cells are picked by child index, so the test checks only that the file came from the
        // media folder, not which file it was.
        gallery.cell(1).performClick()
        EditScreens.idle()
        val picked = (EditScreens.screen(activity) as CutFragment).project!!.sources!!.singleUri!!
        // The picked path lies directly in the temporary folder, so the cut screen got one of the
        // device's videos.
        assertEquals(folder.root, File(picked.path!!).parentFile)

        // back on the picker, the camera films into the file the app hands it
        activity.onBackPressed()
        EditScreens.idle()
        (EditScreens.screen(activity) as GalleryFragment).requireView().findViewById<View>(R.id.actionRecord).performClick()
        EditScreens.idle()
        // The record button starts an activity for a result; the test checks the request code it
        // used.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1888, request.requestCode)
        // The capture intent is carried inside the started intent's EXTRA_INTENT, not started
        // directly.
        val capture = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val filmed = TestMedia.video(folder.newFolder(), "filmed.mp4", 3)
        // The test writes a 3-second video's bytes to the output URI the app handed the camera, as
        // a camera would.
        activity.contentResolver.openOutputStream(output)!!.use { it.write(filmed.readBytes()) }
        // The result carries no data intent, so the app has to find the video through the output
        // URI it chose.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        EditScreens.idle()
        val opened = (EditScreens.screen(activity) as CutFragment).project!!.sources!!.singleUri!!
        // The bytes match, so the cut screen opened the filmed content.
        assertEquals(filmed.readBytes().toList(), File(opened.path!!).readBytes().toList())
    }

    @Test
    fun mergePicksKeepTheirOrderAndTheSheetsReorder() {
        val (activity, gallery) = openGallery(Action.Merge)
        val chips = gallery.requireView().findViewById<ChooseRecyclerView>(R.id.chooseRecycler).chooseAdapter
        // Cells are clicked in the order 2, 0, 1, and the chips list them in that order.
        gallery.cell(2).performClick()
        gallery.cell(0).performClick()
        gallery.cell(1).performClick()
        EditScreens.idle()
        val picked = chips.items!!.map { it.uri }
        assertEquals(3, picked.distinct().size)
        // a chip's cross deselects its video; a dragged chip reorders the selection
        chips.onItemClickListener!!(chips.items!![1])
        EditScreens.idle()
        // The cross on the second chip removed picked[1] and left the other two in order.
        assertEquals(listOf(picked[0], picked[2]), chips.items!!.map { it.uri })
        // Moving chip 0 to position 1 swaps the two chips, so the merge project receives picked[2]
        // and then picked[0].
        chips.onItemMoved(0, 1)
        gallery.requireView().findViewById<View>(R.id.actionDone).performClick()
        EditScreens.idle()
        val merge = EditScreens.screen(activity) as MergeFragment
        assertEquals(listOf(picked[2], picked[0]), merge.project!!.sources!!.segments.map { it.source.uri })
    }
}
