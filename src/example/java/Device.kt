/*
 * Makes a Robolectric run see one folder's files as the device's media store, and answers their
 * metadata with values read by ffprobe. useMediaFolder registers a MediaProvider over the folder,
 * then hands each image, video and audio row's file, with its content Uri, to useMediaFile.
 * useMediaFile probes the file and registers the same values with the shadow retriever and shadow
 * player under each way the app may open it. waitFor drives started services and the main looper
 * until a condition holds.
 */
import android.content.ContentUris
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO
import android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.provider.MediaStore
import android.app.Service
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.android.providers.media.MediaProvider
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's part that a device gives the app: a media store over one folder, and what the device's media
 * framework would read from those files (duration, size, rotation, audio), read here with Debian's ffprobe.
 */
object Device {

    fun useMediaFolder(folder: File) {
        val context = RuntimeEnvironment.getApplication()
        // This has to come before the queries below, because MediaStore Uris use the "media"
        // authority and so now reach this provider.
        ShadowContentResolver.registerProviderInternal("media", MediaProvider(folder))
        for (collection in listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            // Column 0 is the row id and column 1 the path, in projection order; a null cursor
            // skips that collection.
            context.contentResolver.query(collection, arrayOf("_id", "_data"), null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Row 7 of the video collection, for example, is registered under the video
                    // content Uri ending in /7.
                    useMediaFile(File(cursor.getString(1)), ContentUris.withAppendedId(collection, cursor.getLong(0)))
                }
            }
        }
    }

    fun useMediaFile(file: File, vararg uris: Uri) {
        val context = RuntimeEnvironment.getApplication()
        val info = probe(file)
        // Metadata is kept per data source, so the file is registered under its absolute path, its
        // file Uri and every extra Uri.
        val sources = listOf(DataSource.toDataSource(file.absolutePath), DataSource.toDataSource(context, Uri.fromFile(file))) +
                uris.map { DataSource.toDataSource(context, it) }
        // ffprobe gives seconds, so "12.5" becomes 12500 ms; a missing or unparsable duration
        // gives 0.
        val duration = ((info["duration"]?.toDoubleOrNull() ?: 0.0) * 1000).toLong()
        for (source in sources) {
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, duration.toString())
            info["width"]?.let { ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, it) }
            info["height"]?.let { ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, it) }
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_ROTATION, info["rotation"] ?: "0")
            // probe stores the value "audio" when any stream is audio, whichever stream comes
            // first.
            if ("audio" in info.values) ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_HAS_AUDIO, "yes")
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_MIMETYPE,
                    if (info["codec_type"] == "video" && duration > 0) "video/mp4" else "audio/mpeg")
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(duration.toInt(), 0))
        }
    }

    /** Runs each service the app has started, as the device would; an IntentService works on its own thread. */
    fun runStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Taking the next intent removes it from the queue, so the loop ends once the queue is
            // empty, services started meanwhile included.
            val intent = app.nextStartedService ?: break
            // An intent without an explicit component fails here with a NullPointerException.
            val service = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            // Each intent gets a fresh service instance, created and then started with startId 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
    }

    /** Lets the main looper run until the condition holds, while other threads (ffmpeg, downloads) work. */
    fun waitFor(seconds: Long = 120, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // Throws IllegalStateException once the deadline passes, which fails the caller.
            check(System.currentTimeMillis() < end) { "still waiting after $seconds s" }
            // Each round starts queued services, runs the main looper's due tasks, then sleeps 50
            // ms so other threads can progress.
            runStartedServices()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** ffprobe's stream and format entries; the first stream's value where several streams give one. */
    private fun probe(file: File): Map<String, String> {
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:stream_tags=rotate:format=duration", "-of", "default=noprint_wrappers=1",
                file.absolutePath).start()
        // Standard output is read to its end before waiting; standard error is never read.
        val lines = process.inputStream.bufferedReader().readLines()
        // Neither the exit status nor a timeout is checked.
        process.waitFor(20, TimeUnit.SECONDS)
        val values = linkedMapOf<String, String>()
        // Lines look like "width=1920" or "TAG:rotate=90", and lines without '=' are dropped. The
        // first value per key wins and "N/A" is skipped. Audio streams set only "audio", so with
        // an audio stream and then a video stream, codec_type is video.
        lines.map { it.removePrefix("TAG:").split('=', limit = 2) }.filter { it.size == 2 }.forEach { (key, value) ->
            if (key == "codec_type" && value == "audio") values["audio"] = "audio"
            else if (key !in values && value != "N/A") values[key] = value
        }
        return values
    }
}
