/*
 * Presenter for stop-motion frames: it deletes one frame or discards all frames through the
 * recorder, then pushes the recorder's frame list to the view, or calls showError if anything
 * throws.
 */
package com.lordevio.ui.stopmo.presenter

import com.lordevio.core.mode.SwitchMode
import com.lordevio.core.mode.SwitchRecorder
import app.util.deleteFile
import java.io.File

class StopPresenter(private val view: StopView) {

    /**
     * prepare runs on SwitchMode.Stop before createRecorder, once per presenter.
     */
    private val recorder: SwitchRecorder = SwitchMode.Stop.run {
        prepare()
        createRecorder()
    }

    fun getRecorder(): SwitchRecorder {
        return recorder
    }

    fun deleteFrame(file: File) {
        try {
            file.deleteFile()
            recorder.save()
            view.showFrames(recorder.getFrames())
        } catch (e: Exception) {
            e.printStackTrace()
            view.showError()
        }
    }

    fun discardAll() {
        try {
            recorder.discardAll()
            view.showFrames(recorder.getFrames())
        } catch (e: Exception) {
            e.printStackTrace()
            view.showError()
        }
    }
}
