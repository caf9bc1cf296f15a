/*
 * Stand-in for the GL + MediaCodec transcoder that drew an effect over every frame of a video
 * (part of the GL filter engine). Debian's ffmpeg program re-encodes the input at the asked size
 * instead; of the effect it burns in what needs no shader: the full-frame pictures of texts and
 * stickers (IdentifiedFilter), the enabled frames and the watermark, each over its time range.
 * Shader looks are not drawn.
 */
package com.lordevio.core.filter.composer

import android.content.Context
import android.graphics.Bitmap
import com.lordevio.core.ffmpeg.entity.Orientation
import com.lordevio.core.filter.BaseEffect
import com.lordevio.core.filter.group.GroupEffect
import com.lordevio.core.filter.overlay.IdentifiedFilter
import com.lordevio.core.filter.watermark.WatermarkFilter
import com.lordevio.core.items.Frame
import com.lordevio.ui.edit.player.property.FrameProperty
import photo.and.video.collage.R
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Runs one export off the calling thread. Configure it with setSize, setEffect and setListener,
 * then call start(), which spawns a thread that runs compose. compose probes the duration, builds
 * the ffmpeg command, and reports progress by parsing ffmpeg's time= lines. cancel() sets a flag
 * and destroys the running process.
 */
class FilterComposer(
    private val context: Context,
    private val srcPath: String,
    private val destPath: String
) {
    /**
     * Every callback runs on the composer's worker thread, not the caller's; a run ends with
     * onComplete or onError.
     */
    interface Listener {
        /** From 0.0 to 1.0. */
        fun onProgress(progress: Double)
        fun onComplete()
        fun onError(exception: Exception)
    }

    /**
     * Null keeps the input's size: no scale step is added to the graph, and frames then pick their
     * asset from the probed video size.
     */
    private var size: TargetSize? = null
    private var effect: BaseEffect? = null
    private var listener: Listener? = null
    /**
     * Volatile because cancel() runs on a different thread from compose, and each side must see
     * what the other writes.
     */
    @Volatile
    private var process: Process? = null
    @Volatile
    private var cancelled = false

    fun setSize(width: Int, height: Int): FilterComposer = apply { size = TargetSize(width, height) }

    fun setEffect(effect: BaseEffect?): FilterComposer = apply { this.effect = effect }

    fun setListener(listener: Listener?): FilterComposer = apply { this.listener = listener }

    /**
     * Call the setters before start(): the worker reads size, effect and listener while it builds
     * the arguments.
     */
    fun start(): FilterComposer = apply {
        thread(name = "FilterComposer") { compose() }
    }

    /**
     * If this runs before the process exists, it only sets the flag; ffmpeg then runs to its end
     * and the result is reported as interrupted.
     */
    fun cancel() {
        cancelled = true
        process?.destroy()
    }

    private fun compose() {
        val temporary = mutableListOf<File>()
        try {
            // Duration is in seconds. When it cannot be read it is 0, every range collapses to
            // 0.000, and no progress is reported before the final 1.0.
            val durationSec = probe("-show_entries", "format=duration").toDoubleOrNull() ?: 0.0
            val args = buildArgs(durationSec, temporary)
            File(destPath).parentFile?.mkdirs()
            // Merging stderr into stdout lets the single reader see ffmpeg's progress lines, and
            // stops an unread pipe from stalling the process.
            val started = ProcessBuilder(args).redirectErrorStream(true).start()
            process = started
            // Keeps the last output line, which becomes the error message when the exit code is
            // nonzero.
            var tail = ""
            started.inputStream.bufferedReader().forEachLine { line ->
                tail = line
                TIME.find(line)?.let { match ->
                    val (h, m, s) = match.destructured
                    // Example: time=00:01:30.50 gives 90.5 s, which over a 181 s video reports
                    // 0.5.
                    val seconds = h.toInt() * 3600 + m.toInt() * 60 + s.toDouble()
                    if (durationSec > 0) listener?.onProgress((seconds / durationSec).coerceIn(0.0, 1.0))
                }
            }
            val code = started.waitFor()
            when {
                // Cancel takes precedence over the exit code, because a destroyed process also
                // exits nonzero.
                cancelled -> listener?.onError(InterruptedException("Composing was interrupted"))
                code != 0 -> listener?.onError(IOException("ffmpeg exited with $code: $tail"))
                else -> {
                    listener?.onProgress(1.0)
                    listener?.onComplete()
                }
            }
        } catch (e: Exception) {
            // A failure caused by destroy(), such as a closed stream, is reported as the
            // interruption rather than as the raw error.
            listener?.onError(if (cancelled) InterruptedException("Composing was interrupted") else e)
        } finally {
            process = null
            // Temporary PNGs are deleted whether the run succeeded, failed or was cancelled.
            temporary.forEach { it.delete() }
        }
    }

    /**
     * The video is scaled first; each overlay is stretched over the frame and shown only from
     * start to end of its range (fractions of the duration).
     */
    private fun buildArgs(durationSec: Double, temporary: MutableList<File>): List<String> {
        val inputs = mutableListOf("-i", srcPath)
        val graph = mutableListOf<String>()
        // last names the stream the next filter reads. Each step writes a new [vN] label and moves
        // last to it, so its final value is the stream that gets mapped.
        var last = "[0:v]"
        var step = 0
        fun next() = "[v${++step}]"

        size?.let { s ->
            val out = next()
            graph += "${last}scale=${s.width}:${s.height},setsar=1$out"
            last = out
        }
        fun overlay(file: File, from: String, to: String) {
            // inputs holds -i/path pairs, so after this addition inputs.size / 2 - 1 is the new
            // input's index: the first overlay is input 1, with the video as 0.
            inputs += listOf("-i", file.path)
            // The label is taken from step before next() advances it, so every overlay gets a
            // distinct picture label.
            val picture = "[o$step]"
            val base = next()
            val out = next()
            // scale2ref stretches the picture to the size of the video it is laid over
            graph += "[${inputs.size / 2 - 1}:v]${last}scale2ref$picture$base"
            graph += "$base${picture}overlay=enable='between(t,$from,$to)'$out"
            last = out
        }

        val items = (effect as? GroupEffect)?.items.orEmpty()
        items.forEach { item ->
            val from = String.format(Locale.US, "%.3f", item.intensity * durationSec)
            val to = String.format(Locale.US, "%.3f", item.opacity * durationSec)
            val filter = item.filter
            // Only the first matching case applies; items that match none add nothing to the
            // graph.
            when {
                // When no picture is cached under the id, the item is skipped.
                filter is IdentifiedFilter -> filter.bitmap?.let { bitmap ->
                    val file = File.createTempFile("overlay", ".png", context.cacheDir)
                    temporary += file
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    overlay(file, from, to)
                }
                item is FrameProperty && item.enabled && item.value != Frame.Original -> {
                    val (width, height) = size?.let { it.width to it.height } ?: videoSize()
                    val path = item.value.pathByRatio(Orientation.fromDimensions(width, height))
                    val file = File.createTempFile("frame", ".png", context.cacheDir)
                    temporary += file
                    context.assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
                    overlay(file, from, to)
                }
                filter is WatermarkFilter -> {
                    // Keeping only letters, digits and spaces stops the name from breaking
                    // drawtext's quoting.
                    val text = context.getString(R.string.app_name).filter { it.isLetterOrDigit() || it == ' ' }
                    val out = next()
                    // At a height of 1080 px the text is 54 px tall and sits 27 px from the right
                    // and bottom edges.
                    graph += "${last}drawtext=text='$text':fontcolor=white@0.8:fontsize=h/20" +
                            ":x=w-tw-h/40:y=h-th-h/40:enable='between(t,$from,$to)'$out"
                    last = out
                }
            }
        }
        val args = mutableListOf(FFMPEG, "-hide_banner", "-y")
        args += inputs
        // Even without filters the video is re-encoded, because the codec options below apply in
        // both cases; 0:a? maps audio only when the input has an audio stream.
        if (graph.isEmpty()) {
            args += listOf("-map", "0:v", "-map", "0:a?")
        } else {
            args += listOf("-filter_complex", graph.joinToString(";"), "-map", last, "-map", "0:a?")
        }
        // Audio is copied unchanged; yuv420p keeps the H.264 output playable on common decoders.
        args += listOf("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "copy", destPath)
        return args
    }

    /**
     * The input's width and height as stored (rotation not applied); 0 x 0 when unknown.
     */
    private fun videoSize(): Pair<Int, Int> {
        // csv=p=0 prints "width,height" on one line. Empty or unreadable output falls through the
        // null checks to 0 x 0.
        val parts = probe("-select_streams", "v:0", "-show_entries", "stream=width,height")
            .lineSequence().first().split(',')
        return (parts.getOrNull(0)?.trim()?.toIntOrNull() ?: 0) to (parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0)
    }

    private fun probe(vararg query: String): String {
        // Errors are merged into the returned text, so an error message makes the caller's number
        // parsing fail and fall back to its default.
        val probe = ProcessBuilder(listOf(FFPROBE, "-v", "error") + query + listOf("-of", "csv=p=0", srcPath))
            .redirectErrorStream(true).start()
        val text = probe.inputStream.bufferedReader().readText().trim()
        // The output is read to its end before waitFor, so a large output cannot block the
        // process.
        probe.waitFor()
        return text
    }

    companion object {
        private const val FFMPEG = "ffmpeg"
        private const val FFPROBE = "ffprobe"
        /**
         * Captures the hours, minutes and seconds of a progress field such as time=00:00:12.34.
         */
        private val TIME = Regex("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")
    }
}
