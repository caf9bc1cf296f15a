/*
 * Tests the music library screen end to end against a MusicLibraryServer on this machine. Its base
 * URL is written to the app's default shared preferences under AudioModule.BASE_URL_KEY. The first
 * test goes from the tools screen to the library, previews and adds a track, and checks that the
 * download comes back as the tools screen's track. The second test starts with nothing listening,
 * retries once the server is up, then checks card rebinding, the wave state and the device tab's
 * search. Views are found by walking the window's view tree, and Device.waitFor polls for each
 * expected state.
 */
package com.lordevio.ui.audio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordevio.ui.audio.data.AudioModule
import com.lordevio.ui.audio.widget.AudioCollectionView
import com.lordevio.ui.audio.widget.AudioTrackView
import com.lordevio.ui.audio.widget.WaveMusicView
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.edit.player.Player
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.TrackProperty
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.Project
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.ui.tools.widget.ToolsSeekView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import photo.and.video.collage.R
import server.music.MusicLibraryServer
import testing.TestMedia
import java.io.File
import java.net.ServerSocket

/** The music library as the tools screen opens it, over the music server replacement on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AudioLibraryActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Kept so that stopServer can stop whichever server a test started; it is null when none was
     * started.
     */
    private var server: MusicLibraryServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    /** Two packs of three short tones, served from a folder. */
    private fun serve(port: Int = 0): MusicLibraryServer {
        // Each of the two pack folders gets three 2 s files named "Band <pack index> - Song
        // <n>.m4a", with a last argument of 400, 500 and 600 for songs 1 to 3.
        val library = File(folder.root, "library")
        listOf("Calm", "Drive").forEachIndexed { pack, name ->
            val dir = File(library, name).apply { mkdirs() }
            (1..3).forEach { TestMedia.audio(dir, "Band $pack - Song $it.m4a", 2, 300 + 100 * it) }
        }
        // The server is recorded before it is returned, so stopServer stops it even if the test
        // fails later.
        return MusicLibraryServer(library, port).start().also { server = it }
    }

    private fun useLibrary(url: String) {
        val context = RuntimeEnvironment.getApplication()
        // packageName plus "_preferences" is the file PreferenceManager uses for default shared
        // preferences. commit writes synchronously, so an activity started next reads the URL.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(AudioModule.BASE_URL_KEY, url).commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lists this view and all its descendants depth-first, each parent before its children.
     */
    private fun View.tree(): List<View> =
            listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    /**
     * Only rows that are shown count; a row that is hidden itself, or under a hidden ancestor, is
     * left out.
     */
    private fun rows(activity: Activity) = activity.window.decorView.all<AudioTrackView>().filter { it.isShown }

    /** The rows of the device tab. */
    private fun localRows(activity: AudioLibraryActivity) = activity.supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<AudioLocalFragment>().single()
            .requireView().all<AudioTrackView>().filter { it.isShown }.map { it.findViewById<TextView>(R.id.title).text.toString() }

    @Test
    fun packsPreviewAndAddGiveTheDownloadedFileToTheToolsScreen() {
        useLibrary(serve().baseUrl)
        // audio = false gives a clip without a sound track.
        val video = TestMedia.video(folder.root, "clip.mp4", 2, audio = false).also { Device.useMediaFile(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Exporting a Slow project puts ToolsFragment into the frame container once the main
        // looper has idled.
        main.onProjectExported(Project(sources = SourceComposite(Uri.fromFile(video)), type = Action.Slow))
        idle()
        val tools = main.supportFragmentManager.findFragmentById(R.id.frame) as ToolsFragment
        tools.requireView().findViewById<View>(R.id.music).performClick()
        // The music button starts the library for a result. The same Intent launches the activity
        // under test and is later matched in receiveResult.
        val request = shadowOf(main as Activity).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(AudioLibraryActivity::class.java, request.intent).setup().get()

        // Six rows means two packs of three tracks each.
        Device.waitFor(30) { rows(activity).size == 6 }
        // Each pack's title_key is its folder name, and each pack lists its three files.
        assertEquals(listOf("Calm" to 3, "Drive" to 3), activity.window.decorView.all<AudioCollectionView>()
                .map { it.pack!!.title_key to it.pack!!.tracks.size })
        val row = rows(activity).first()
        // A tap on the first row starts a preview of its file as served.
        row.findViewById<View>(R.id.ripple).performClick()
        // The spaces in the served file path are percent-encoded in the URL.
        val url = server!!.baseUrl + "files/Calm/Band%200%20-%20Song%201.m4a"
        assertEquals(url, activity.audioPlayer().source)
        assertTrue(activity.audioPlayer().isPlayable)
        // A second tap on the same row pauses it, so isPlayable turns false.
        row.findViewById<View>(R.id.ripple).performClick()
        assertFalse(activity.audioPlayer().isPlayable)
        row.findViewById<View>(R.id.ripple).performClick()

        activity.findViewById<View>(R.id.add).performClick()
        // The spinner is shown while the download runs, and the activity finishes once it is done.
        assertTrue(activity.findViewById<View>(R.id.addSpinner).isShown)
        Device.waitFor(30) { activity.isFinishing }
        val file = File(shadowOf(activity).resultIntent.data!!.path!!)
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), file.parentFile)
        // Matching the bytes against the served source shows the whole file was downloaded.
        assertEquals(File(folder.root, "library/Calm/Band 0 - Song 1.m4a").readBytes().toList(), file.readBytes().toList())

        // Robolectric activities do not pass results to one another on their own, so this result
        // is delivered by hand.
        shadowOf(main as Activity).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        idle()
        val tracks = tools.requireView().findViewById<ToolsSeekView>(R.id.toolsSeek).properties!!.filterIsInstance<TrackProperty>()
        // The downloaded file's Uri must be the only TrackProperty in the tools seek view.
        assertEquals(listOf(Uri.fromFile(file)), tracks.map { it.uri })
    }

    @Test
    fun stoppedServerShowsErrorAndRetryLoads() {
        // Binding port 0 and closing the socket gives a port that is free, so the first load finds
        // nothing listening and shows retry.
        val port = ServerSocket(0).use { it.localPort }
        useLibrary("http://127.0.0.1:$port/")
        val activity = Robolectric.buildActivity(AudioLibraryActivity::class.java).setup().get()
        Device.waitFor(30) { activity.window.decorView.all<View>().any { it.id == R.id.retry && it.isShown } }
        // The server starts on that same port, so the URL already stored works when retry is
        // tapped.
        serve(port)
        activity.window.decorView.all<View>().first { it.id == R.id.retry }.performClick()
        Device.waitFor(30) { rows(activity).size == 6 }

        // A card rebound to a longer pack offers to expand it; the rows it replaced no longer follow the player.
        val card = activity.window.decorView.all<AudioCollectionView>().first()
        val old = rows(activity).first()
        // Rebinding the first card with its tracks doubled, from three to six, must show the
        // expand control.
        card.pack = card.pack!!.copy(tracks = ArrayList(card.pack!!.tracks + card.pack!!.tracks))
        assertTrue(card.findViewById<View>(R.id.expand).isShown)
        // Seven rows are shown after the rebind, one more than before.
        Device.waitFor(30) { rows(activity).size == 7 }
        rows(activity).first().findViewById<View>(R.id.ripple).performClick()
        Device.waitFor(30) { rows(activity).first().findViewById<View>(R.id.seek).isShown }
        // The replaced row no longer follows the player, so its seek bar stays INVISIBLE while the
        // new first row's is shown.
        assertEquals(View.INVISIBLE, old.findViewById<View>(R.id.seek).visibility)
        val wave = old.findViewById<WaveMusicView>(R.id.wave).apply { setPlayingState(2) } // the player's buffering
        assertEquals(Player.PlayerState.BUFFERING, wave.playingState)

        // the device tab lists the device's music and filters it by the search text
        val music = File(folder.root, "music").apply { mkdirs() }
        TestMedia.audio(music, "Morning Walk.mp3", 2)
        TestMedia.audio(music, "Night Drive.mp3", 2)
        Device.useMediaFolder(music)
        // Storage permissions are granted before the device tab opens and lists the device's
        // files.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The second tab is the device tab.
        activity.findViewById<ViewGroup>(R.id.tabs).getChildAt(1).performClick()
        Device.waitFor(30) { localRows(activity) == listOf("Morning Walk", "Night Drive") }
        // The search "night" must match "Night Drive", so the filter ignores case.
        activity.findViewById<LazyToolbar>(R.id.toolbar).searchEdit.setText("night")
        Device.waitFor(30) { localRows(activity) == listOf("Night Drive") }
    }
}
