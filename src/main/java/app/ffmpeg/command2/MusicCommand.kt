/*
 * Replaces a video's audio with music tracks laid out along its timeline, given as start and end
 * ratios of durationMs. Tracks are sorted by start and overlaps are cut away. Gaps are then filled
 * with segments that keep the video's own audio, or silence. Each segment becomes a trimmed video
 * piece paired with an audio piece, and concat joins them into [v] and [a]. Inputs have a fixed
 * order: the video is input 0, a silent source is input 1 when the video has no audio, and music
 * follows in track order. The filter's input indexes depend on that order.
 */
package app.ffmpeg.command2

import android.net.Uri
import app.util.TextStyleUtils
import app.util.VideoMetadata
import com.lordevio.core.ffmpeg.entity.FfmpegCommand
import com.lordevio.ui.edit.player.property.TrackProperty
import ffmpeg.baseArgs
import ffmpeg.formatTime

class MusicCommand(
    input: String,
    output: String,
    private val tracks: List<TrackProperty>
) : TimedJob(input, output) {
    override val duration: Long
        get() = durationMs
    override val type: FfmpegCommand.CommandType
        get() = FfmpegCommand.CommandType.Music

    object TrackStartComparator : Comparator<TrackProperty> {
        override fun compare(a: TrackProperty, b: TrackProperty): Int {
            // Orders tracks by startRatio, earliest first.
            return if (a.startRatio > b.startRatio) 1 else -1
        }
    }

    override fun buildArgs(): Array<String> {
        // Main args
        val resultArgs = mutableListOf<String>()

        // Input args
        val sorted = tracks.sortedWith(TrackStartComparator)
        val finalTracks = removeOverlaps(sorted)

        val containsAudio = VideoMetadata.hasAudio(inputPath)

        resultArgs += "-y"
        resultArgs += "-i"
        resultArgs += TextStyleUtils.replaceSpacesWithNbsp(inputPath)

        // anullsrc from the lavfi format is added as input 1 and supplies the audio for gap
        // segments when the video has none.
        if (!containsAudio) {
            resultArgs += "-f"
            resultArgs += "lavfi"
            resultArgs += "-i"
            resultArgs += "anullsrc"
        }

        val musicInputArgs = buildInputArgs(finalTracks)
        resultArgs.addAll(musicInputArgs)

        resultArgs.addAll(baseArgs())

        // Audio is encoded as AAC at 192 kbit/s and 44.1 kHz.
        resultArgs.addAll("-acodec aac -strict experimental -b:a 192k -ar 44100 -async 1".split(" "))

        // Filters
        resultArgs.add("-filter_complex")
        val filter = buildAudioFilter(containsAudio, finalTracks)
        // The graph is split on spaces into separate arguments, so its text must contain no
        // spaces.
        resultArgs.addAll(filter.split(" "))

        // Streams mapping
        resultArgs.add("-map")
        resultArgs.add("[v]")
        resultArgs.add("-map")
        resultArgs.add("[a]")
        resultArgs.add(outputPath)

        return resultArgs.toTypedArray()
    }

    private fun buildInputArgs(tracks: List<TrackProperty>): List<String> {
        val resultInputs = mutableListOf<String>()

        tracks.forEach {
            val path = it.uri?.path
            // A track without a path adds no input. The offset counting in buildAudioFilter
            // assumes every non-gap track added one.
            if (path != null) {
                resultInputs.add("-i")
                resultInputs.add(TextStyleUtils.replaceSpacesWithNbsp(path))
            }
        }
        return resultInputs
    }

    private fun buildAudioFilter(containsAudio: Boolean, tracks: List<TrackProperty>): String {
        val actualTracks = fillTrackGaps(tracks)

        // offset starts at the input just before the first music track: 0, the video, or 1, the
        // silent source. It is increased before each use, so the first music track reads input 1
        // or 2.
        var offset = if (containsAudio) 0 else 1
        var audio = ""
        var videoPart = ""

        var trackNum = 0

        actualTracks.forEachIndexed { index, it ->
            val fadeDurationMs = (durationMs * it.ratio * it.fadeIn).toLong()

            val startMs = (durationMs * it.startRatio).toLong()
            val endMs = (durationMs * it.endRatio).toLong()

            val start = startMs.formatTime()
            val end = endMs.formatTime()
            val fadeIn = fadeDurationMs.formatTime()
            val fadeOut = (fadeDurationMs + endMs - startMs).formatTime()

            // Gap segments carry Uri.EMPTY and take the same stretch of the video's audio, or of
            // the silent source when the video has none.
            audio += if (it.uri == Uri.EMPTY) {
                if (containsAudio) {
                    "[0:a]atrim=$start:$end,asetpts=PTS-STARTPTS[a${++trackNum}];"
                } else {
                    "[1:a]atrim=$start:$end,asetpts=PTS-STARTPTS[a${++trackNum}];"
                }
            } else {
                offset++
                "[${offset}:a]atrim=$fadeIn:$fadeOut,asetpts=PTS-STARTPTS,volume=${it.fadeOut}[a${++trackNum}];"
            }
            videoPart += "[0:v]trim=$start:$end,setpts=PTS-STARTPTS[v${index + 1}];"
        }

        val count = actualTracks.size

        val concat = run {
            var concatParams = ""
            // Every segment has both a video and an audio label, so the concat count equals the
            // number of segments after gap filling.
            for (i in 0 until count)
                concatParams += "[v${i + 1}][a${i + 1}]"
            concatParams + "concat=n=$count:v=1:a=1[v][a]"
        }

        return "$videoPart$audio$concat"
    }

    /**
     * Expects tracks sorted by start. A track starting inside the previous coverage is copied with
     * its start moved to that coverage's end, or dropped if it ends inside it. Example: 0.1-0.4,
     * 0.3-0.6 and 0.35-0.5 give 0.1-0.4 and 0.4-0.6; the third is dropped.
     */
    private fun removeOverlaps(tracks: List<TrackProperty>): List<TrackProperty> {
        val result = mutableListOf<TrackProperty>()
        var prevEnd = 0f
        tracks.forEach {
            if (it.startRatio < prevEnd) {
                if (it.endRatio <= prevEnd)
                    return@forEach

                val newTrack = it.copy()
                newTrack.startRatio = prevEnd
                prevEnd = newTrack.endRatio
                result += newTrack
            } else {
                result += it
                prevEnd = it.endRatio
            }
        }
        return result
    }

    /**
     * Inserts an empty-uri track before any track that does not start where the previous one
     * ended, and one from the last end to 1. Example: 0.2-0.5 and 0.5-0.8 give 0-0.2, 0.2-0.5,
     * 0.5-0.8 and 0.8-1. At least one track is needed, since result.last() throws on an empty
     * list.
     */
    private fun fillTrackGaps(tracks: List<TrackProperty>): List<TrackProperty> {
        val result = mutableListOf<TrackProperty>()
        var prevEnd = 0f
        tracks.forEach {
            if (it.startRatio == prevEnd) result += it
            else {
                val newTrack = it.copy()
                newTrack.uri = Uri.EMPTY
                newTrack.endRatio = newTrack.startRatio
                newTrack.startRatio = prevEnd
                result += newTrack
                result += it
            }
            prevEnd = it.endRatio
        }
        val last = result.last()
        if (last.endRatio != 1f) {
            val newTrack = last.copy()
            newTrack.uri = Uri.EMPTY
            newTrack.endRatio = 1f
            newTrack.startRatio = last.endRatio
            result += newTrack
        }
        return result
    }
}
