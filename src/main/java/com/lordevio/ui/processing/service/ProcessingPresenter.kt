package com.lordevio.ui.processing.service

import android.content.BroadcastReceiver
import android.content.Context
import com.lordevio.core.ffmpeg.service.CommandIntentService
import com.lordevio.core.ffmpeg.service.CommandResultReceiver
import com.lordevio.ui.App
import com.lordevio.ui.router.Project

/**
 * Forwards service progress, success and error to the attached view. Callbacks arriving after
 * detachView() are dropped.
 */
open class ProcessingPresenter(private val context: Context) : CommandResultReceiver.ResultListener {
    private var view: ProcessingView? = null
    private var receiver: BroadcastReceiver? = null

    fun setView(view: ProcessingView) {
        this.view = view
    }

    override fun onProgress(step: Int, total: Int, percent: Int) {
        view?.onProgress(step, total, percent)
    }

    fun stop() {
        CommandIntentService.launcher.stop(context)
    }

    open fun start(id: Long, project: Project) {
        receiver = CommandResultReceiver.broadcaster.register(context, this, id)
        CommandIntentService.launcher.start(context, id, project)
    }

    override fun onError(code: Int) {
        view?.onError(code)
    }

    fun startProcessing(id: Long, project: Project) {
        App.appComponent.reset()
        // Drops the previous registration first, because start() overwrites the receiver field and
        // would otherwise lose track of it.
        unregisterReceiver()
        start(id, project)
    }

    fun detachView() {
        view = null
    }

    fun unregisterReceiver() {
        // receiver is still null here if start() has never run.
        CommandResultReceiver.broadcaster.unregister(context, receiver)
    }

    override fun onSuccess(result: String) {
        view?.onSuccess(result)
    }
}
