package com.lordevio.ui.processing

import android.os.Bundle
import android.view.View
import app.log.TimeFormatter
import app.util.showToast
import com.lordevio.ui.App
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.processing.service.ProcessingPresenter
import com.lordevio.ui.processing.service.ProcessingView
import kotlinx.android.synthetic.main.v2_fragment_processing.*
import photo.and.video.collage.R

/** The router knows the processing screen by this name. */
typealias ProcessingFragment = ExecuteFragment

/**
 * Runs the project's export in CommandIntentService and shows its progress. The output path goes
 * to the router; an error is shown and the screen goes back. Leaving the screen cancels the run.
 */
@LayoutRes(layout = R.layout.v2_fragment_processing)
class ExecuteFragment : MainBaseFragment(), ProcessingView {

    /** Set by AppComponent.inject. */
    lateinit var presenter: ProcessingPresenter

    /** The run's id, kept across re-creation so that a result that came meanwhile is found. */
    private var processId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getAppComponent().inject(this)
        processId = savedInstanceState?.getLong(KEY_ID) ?: System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress(0, 1, 0)
        presenter.setView(this)
        presenter.startProcessing(processId, project!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_ID, processId)
    }

    override fun onDestroyView() {
        presenter.detachView()
        presenter.unregisterReceiver()
        super.onDestroyView()
    }

    fun cancelProcessing() {
        presenter.stop()
    }

    private fun showProgress(step: Int, total: Int, percent: Int) {
        val overall = TimeFormatter.computeSegmentOffset(percent, step, total)
        progress?.setProgress(overall / 100f)
        textPercent?.text = getString(R.string.processing_percent, overall)
        textPart?.text = if (total > 1) getString(R.string.processing_part, step, total) else ""
    }

    override fun onProgress(step: Int, total: Int, percent: Int) {
        showProgress(step, total, percent)
    }

    override fun onSuccess(result: String) {
        whenResumed {
            router?.onFragmentResult(this, result)
        }
    }

    override fun onError(code: Int) {
        showToast(code)
        whenResumed {
            activity?.onBackPressed()
        }
    }

    /**
     * A result that came while the screen was not resumed (a stored one comes while the view is
     * being created, before the action stream is subscribed) is handed on once it is resumed.
     */
    private var pending: (() -> Unit)? = null

    private fun whenResumed(action: () -> Unit) {
        if (isResumed) action() else pending = action
    }

    override fun onResume() {
        super.onResume()
        pending?.also { pending = null }?.invoke()
    }

    override fun getScreenName(): String = "processing"

    companion object {
        private const val KEY_ID = "processing_id"
    }
}
