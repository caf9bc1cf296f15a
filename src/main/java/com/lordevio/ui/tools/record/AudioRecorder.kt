/*
 * Records microphone audio into a file created by Record, as MPEG-4 with AAC at 96 kbit/s and 44.1
 * kHz, and reuses one MediaRecorder for every session. Every step goes through setState to the one
 * optional listener. start moves through PREPARING and PREPARED to RECORDING, or stops at ERROR.
 * stop turns RECORDING into RECORDED, and recorder errors report ERROR.
 */
package com.lordevio.ui.tools.record

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import app.mode.switchmap.Directory.Record
import com.lordevio.ui.tools.record.AudioRecorder.RecorderState.*
import java.io.File

class AudioRecorder : MediaRecorder.OnErrorListener {
    private val mediaRecorder = MediaRecorder()
    private var listener: ((RecorderState) -> Unit)? = null
    private var startTimeMillis = 0L
    var outputFile: File? = null
        private set

    private var state: RecorderState = IDLE

    fun start(context: Context) {
        // Any earlier session, finished or failed, is reset first, because MediaRecorder accepts a
        // new audio source only from its initial state.
        if (state != IDLE) {
            reset()
        }

        setState(PREPARING)
        Record.prepare()
        outputFile = Record.createFile()

        // Without a file the recorder stays unconfigured, and only ERROR is reported.
        if (outputFile == null) {
            setState(ERROR)
            return
        }

        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioEncodingBitRate(96000)
            mediaRecorder.setAudioSamplingRate(44100)
            mediaRecorder.setOnErrorListener(this)

            // The File overload exists only from API 26, so older levels pass the path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(outputFile)
            } else {
                mediaRecorder.setOutputFile(outputFile!!.path)
            }

            // All setters must come before prepare, and start must come after it. Any exception
            // along the way ends in ERROR, and PREPARED is reported only when prepare succeeds.
            mediaRecorder.prepare()
            setState(PREPARED)
            mediaRecorder.start()
            startTimeMillis = System.currentTimeMillis()
            setState(RECORDING)
        } catch (ex: Exception) {
            ex.printStackTrace()
            setState(ERROR)
        }
    }

    fun stateListener(stateListener: ((RecorderState) -> Unit)?) {
        this.listener = stateListener
    }

    fun getAmplitude() = mediaRecorder.maxAmplitude

    fun reset() {
        mediaRecorder.reset()

        setState(IDLE)
    }

    /** Gives the microphone and the encoder back; the recorder is not used after this. */
    fun release() {
        mediaRecorder.release()
    }

    fun setState(state: RecorderState) {
        this.state = state
        listener?.invoke(state)
    }

    fun getStartTime() = startTimeMillis

    fun stop() {
        // Calls in any other state are ignored. MediaRecorder throws from stop when no data was
        // recorded, and that case reports ERROR.
        if (state == RECORDING) {
            try {
                mediaRecorder.stop()
                setState(RECORDED)
            } catch (ex: Exception) {
                ex.printStackTrace()
                setState(ERROR)
            }
        }

    }

    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        setState(ERROR)
    }


    enum class RecorderState {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        RECORDING,
        RECORDED
    }
}
