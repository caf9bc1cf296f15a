/*
 * Starts an editing job for a project through CommandIntentService, listens for its results
 * through CommandResultReceiver and passes progress, success and errors to an attached
 * ProcessingView. The view is held only between setView and detachView, so callbacks that arrive
 * without one are dropped. startProcessing removes any earlier receiver before registering a new
 * one.
 */
package com.lordevio.ui.processing.service

import android.content.BroadcastReceiver
import android.content.Context
import com.lordevio.core.ffmpeg.service.CommandIntentService
import com.lordevio.core.ffmpeg.service.CommandResultReceiver
import com.lordevio.ui.router.Project
import photo.and.video.collage.R

open class ProcessingPresenter(private val context: Context) : CommandResultReceiver.ResultListener {
    private var view: ProcessingView? = null
    private var receiver: BroadcastReceiver? = null

    fun setView(view: ProcessingView) {
        this.view = view
    }

    override fun onProgress(progress: Int, part: Int, countParts: Int) {
        // Reorders the arguments: part index and part count go first, the percentage last.
        view?.onProgress(part, countParts, progress)
    }

    fun stop() {
        CommandIntentService.enqueueKill(context)
    }

    open fun start(id: Long, project: Project) {
        // A result stored for this id was delivered at once; the job is not run again.
        receiver = CommandResultReceiver.register(context, this, id) ?: return
        CommandIntentService.enqueueEditing(context, id, project)
    }

    override fun onError(code: Int) {
        view?.onError(code)
    }

    fun startProcessing(id: Long, project: Project) {
        unregisterReceiver()
        start(id, project)
    }

    fun detachView() {
        view = null
    }

    fun unregisterReceiver() {
        CommandResultReceiver.unregister(context, receiver)
        receiver = null
    }

    override fun onSuccess(path: String?) {
        // A success without a path is shown as an error whose code is the unknown-error string
        // resource.
        if (path != null) view?.onSuccess(path) else view?.onError(R.string.error_unknown)
    }
}
