package testing

import java.io.File
import java.util.concurrent.TimeUnit

/** Media files made for a test with Debian's ffmpeg, and what ffprobe reads back from the app's outputs. */
object TestMedia {

    /** A photo of one colour (an ffmpeg colour name or 0xRRGGBB). */
    fun photo(dir: File, name: String, color: String, width: Int = 640, height: Int = 480) =
            ffmpeg(File(dir, name), "-f", "lavfi", "-i", "color=c=$color:s=${width}x$height", "-frames:v", "1")

    /** A video with a frame counter drawn on it and, unless asked otherwise, a tone. */
    fun video(dir: File, name: String, seconds: Int, width: Int = 320, height: Int = 240, audio: Boolean = true): File {
        val input = listOf("-f", "lavfi", "-i", "testsrc=s=${width}x$height:r=25:d=$seconds")
        val tone = if (audio) listOf("-f", "lavfi", "-i", "sine=f=440:d=$seconds", "-c:a", "aac") else emptyList()
        return ffmpeg(File(dir, name), *(input + tone + listOf("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest")).toTypedArray())
    }

    /** A tone of the given length. */
    fun audio(dir: File, name: String, seconds: Int, frequency: Int = 440) =
            ffmpeg(File(dir, name), "-f", "lavfi", "-i", "sine=f=$frequency:d=$seconds")

    /** Duration in seconds of a media file. */
    fun duration(file: File): Double = probe(file, "format=duration").single().toDouble()

    /** The codec types of a file's streams, e.g. [video, audio]. */
    fun streams(file: File): List<String> = probe(file, "stream=codec_type")

    /** Width and height of the first video stream. */
    fun size(file: File): Pair<Int, Int> = probe(file, "stream=width,height").let { it[0].toInt() to it[1].toInt() }

    /** The number of video frames. */
    fun frames(file: File): Int =
            run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries", "stream=nb_read_frames",
                    "-of", "csv=p=0", file.path).trim().toInt()

    /** The loudest level of a file's audio, in dB (silence: -inf as -200), over a span of seconds. */
    fun loudness(file: File, from: Double, length: Double): Double =
            Regex("max_volume: (-?[0-9.]+|-inf) dB").find(run("ffmpeg", "-ss", "$from", "-t", "$length", "-i", file.path,
                    "-af", "volumedetect", "-f", "null", "-"))!!.groupValues[1].let { if (it == "-inf") -200.0 else it.toDouble() }

    private fun probe(file: File, entries: String) =
            run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=noprint_wrappers=1:nokey=1", file.path)
                    .lines().filter { it.isNotBlank() && it != "N/A" }

    private fun ffmpeg(out: File, vararg args: String): File {
        run("ffmpeg", "-v", "error", "-y", *args, out.path)
        check(out.length() > 0) { "ffmpeg made no ${out.name}" }
        return out
    }

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "${command[0]} failed: $out" }
        return out
    }
}
