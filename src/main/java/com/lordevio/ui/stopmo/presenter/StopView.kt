/*
 * Callbacks the presenter uses to show the frame list or an error.
 */
package com.lordevio.ui.stopmo.presenter

import java.io.File

interface StopView {
    fun showFrames(frames: List<File>)
    fun showError()
}
