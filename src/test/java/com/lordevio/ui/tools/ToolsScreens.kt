package com.lordevio.ui.tools

import com.lordevio.ui.main.EditScreens
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.tools.widget.ToolsSeekView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import photo.and.video.collage.R
import testing.TestMedia
import java.io.File

/** Reaching the tools screen from MainActivity as the app does, for the tools tests. */
object ToolsScreens {

    /** The native graphics' buffer classes are looked up on the main thread, before Glide's threads decode. */
    fun warmGraphics() {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the started MainActivity and accepts the privacy dialog, as a user does at the first start. */
    fun start(activity: MainActivity): MainActivity {
        idle()
        EditScreens.acceptPrivacy(activity)
        return activity
    }

    /** The router's way in: a video exported by the speed screen opens the tools screen on it. */
    fun openTools(activity: MainActivity, video: File): ToolsFragment {
        activity.onProjectExported(Project(sources = SourceComposite(Uri.fromFile(video)), speedResult = Uri.fromFile(video),
                type = Action.Slow, processing = Project.ProcessingType.Speed))
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.frame) as ToolsFragment
    }

    /** The app started on a silent 3 s clip of the folder, routed to the tools screen. */
    fun openToolsOnClip(folder: File): Pair<MainActivity, ToolsFragment> {
        warmGraphics()
        val video = TestMedia.video(folder, "clip.mp4", 3, audio = false)
        Device.useMediaFile(video)
        val activity = start(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        return activity to openTools(activity, video)
    }

    /** The music tab opens the library, where the user picks the file; it comes back to the tools screen. */
    fun pickMusic(activity: MainActivity, tools: ToolsFragment, music: File) {
        tools.requireView().findViewById<View>(R.id.music).performClick()
        idle()
        val started = shadowOf(activity as Activity).nextStartedActivityForResult
        shadowOf(activity as Activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(music)))
        idle()
    }

    /** Taps next on the tools screen and waits for the result screen; gives its project (toolsProcessing, toolsResult). */
    fun apply(activity: MainActivity, tools: ToolsFragment): Project {
        tools.requireView().findViewById<View>(R.id.toolsNext).performClick()
        Device.waitFor(100) { activity.currentFragment() is CompletedFragment }
        return (activity.currentFragment() as CompletedFragment).project!!
    }

    /** The properties the tools screen's timeline holds. */
    fun properties(tools: ToolsFragment): List<Property<*>>? =
            tools.requireView().findViewById<ToolsSeekView>(R.id.toolsSeek).properties
}
