/*
 * Receives processing progress, the finished result path, or an error code.
 */
package com.lordevio.ui.processing.service

interface ProcessingView {
    fun onProgress(step: Int, total: Int, percent: Int)

    fun onSuccess(result: String)

    fun onError(code: Int)
}
