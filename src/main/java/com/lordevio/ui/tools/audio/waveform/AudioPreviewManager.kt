/*
 * Produces waveforms from audio Uris for drawing, with a cache shared between the caller's thread
 * and one background thread. The first request for a Uri marks it pending and queues a decode. The
 * decode picks the file's first audio track, runs it through a MediaCodec decoder, and collects
 * one peak per 250 ms slice. toWaveform then scales the peaks into line segments. A Uri stays
 * pending after its decode, so one whose decode failed or found no audio track keeps answering
 * null.
 */
package com.lordevio.ui.tools.audio.waveform

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.lordevio.ui.App
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max

/**
 * Waveforms of audio tracks for drawing. The first request for a Uri starts decoding it in the
 * background and answers null; once ready, later requests get the waveform.
 */
object AudioPreviewManager {

    /**
     * Vertical bars as line segments (x0, y0, x1, y1): bar i stands at x = 2i, from 0.5 - peak/2 to
     * 0.5 + peak/2, the peak in 0..1.
     */
    class Waveform(val amplitudes: FloatArray)

    /**
     * Each bar covers this many milliseconds, so a 10 s track gives about 40 bars.
     */
    private const val BAR_MS = 250L

    private val waveforms = ConcurrentHashMap<Uri, Waveform>()
    private val pending = ConcurrentHashMap.newKeySet<Uri>()
    private val executor = Executors.newSingleThreadExecutor()

    fun getWaveform(uri: Uri?): Waveform? {
        if (uri == null) return null
        waveforms[uri]?.let { return it }
        // add is true only the first time, so only one decode is ever queued per Uri.
        if (pending.add(uri)) {
            executor.execute {
                try {
                    decode(uri)?.let { waveforms[uri] = it }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    private fun decode(uri: Uri): Waveform? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(App.getAppContext(), uri, null)
            // Only the first track whose MIME type starts with audio/ is read. A file without one
            // gives no waveform.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            val peaks = ArrayList<Float>()
            // The codec is released even if reading throws, and then the extractor is released.
            try {
                codec.configure(format, null, null, 0)
                codec.start()
                readPeaks(extractor, codec, peaks)
            } finally {
                codec.release()
            }
            return toWaveform(peaks)
        } finally {
            extractor.release()
        }
    }

    /** Collects the highest 16-bit sample of every BAR_MS slice of the decoded audio. */
    private fun readPeaks(extractor: MediaExtractor, codec: MediaCodec, peaks: MutableList<Float>) {
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var peak = 0
        // Bar ends are in microseconds, to match the decoder's presentation times.
        var barEnd = BAR_MS * 1000
        while (true) {
            if (!inputDone) {
                val inIndex = codec.dequeueInputBuffer(10_000)
                if (inIndex >= 0) {
                    val buffer = codec.getInputBuffer(inIndex)!!
                    val size = extractor.readSampleData(buffer, 0)
                    // A negative size means the extractor has no more samples, so an empty
                    // end-of-stream buffer is queued.
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val outIndex = codec.dequeueOutputBuffer(info, 10_000)
            if (outIndex >= 0) {
                val buffer = codec.getOutputBuffer(outIndex)!!
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                val samples = buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
                // Every bar ending at or before this buffer's time is closed first. With barEnd at
                // 250 000 and a buffer at 600 000, the peak so far and then a 0 are added, and
                // barEnd becomes 750 000.
                while (info.presentationTimeUs >= barEnd) {
                    peaks.add(peak / 32768f)
                    peak = 0
                    barEnd += BAR_MS * 1000
                }
                // All samples of the buffer, across channels, go to the open bar. Dividing by
                // 32768 maps 16-bit peaks into 0..1.
                while (samples.hasRemaining()) peak = max(peak, abs(samples.get().toInt()))
                codec.releaseOutputBuffer(outIndex, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            } else if (inputDone && outIndex == MediaCodec.INFO_TRY_AGAIN_LATER && peaks.size > 100_000) {
                break
            }
        }
        // The last bar is added even when its slice is only partly filled.
        peaks.add(peak / 32768f)
    }

    private fun toWaveform(peaks: List<Float>): Waveform {
        // Heights are scaled against the loudest bar, or by 1 when all are silent, with a floor of
        // 0.02 so silence still shows. Peaks 0.2 and 0.5 become bar 0 at x 0 from 0.3 to 0.7, and
        // bar 1 at x 2 from 0 to 1.
        val loudest = peaks.maxOrNull()?.takeIf { it > 0f } ?: 1f
        val lines = FloatArray(peaks.size * 4)
        peaks.forEachIndexed { i, value ->
            val height = (value / loudest).coerceIn(0.02f, 1f)
            lines[i * 4] = 2f * i
            lines[i * 4 + 1] = 0.5f - height / 2f
            lines[i * 4 + 2] = 2f * i
            lines[i * 4 + 3] = 0.5f + height / 2f
        }
        return Waveform(lines)
    }
}
