package com.lordevio.ui.main

import android.os.Bundle
import android.view.View
import com.lordevio.ui.base.BaseFragment
import com.lordevio.ui.router.BackHandler
import com.lordevio.ui.router.NavigationRouter
import com.lordevio.ui.router.Project

/**
 * Base of the screens the router moves a Project between. The host puts the Project into the
 * arguments under KEY_PROJECT; screens hand their result back through router.
 */
open class MainBaseFragment : BaseFragment(), BackHandler {

    private var cachedProject: Project? = null

    /**
     * The Project this screen works on, read once from the arguments.
     */
    val project: Project?
        get() = cachedProject ?: arguments?.getParcelable<Project>(KEY_PROJECT)?.also { cachedProject = it }

    /**
     * The host's router; null when the host is not a routing activity.
     */
    val router: NavigationRouter?
        get() = router()

    /**
     * Runs once the view exists, after the base set up its toolbar; the bundle is the saved state.
     */
    open fun onViewReady(savedInstanceState: Bundle?) {
    }

    /**
     * Adds this screen's state to the saved instance state.
     */
    open fun onSaveState(outState: Bundle) {
    }

    open fun isBackEnabled(): Boolean = super.shouldShowBackButton()

    override fun shouldShowBackButton(): Boolean = isBackEnabled()

    /**
     * A screen title computed at run time; null falls back to the @TitleRes title.
     */
    open fun getTitle(): String? = null

    override val toolbarTitle: String
        get() = getTitle() ?: super.toolbarTitle

    open fun getScreenName(): String = javaClass.simpleName

    /**
     * Runs the action through the debounced action stream, so repeated taps act once.
     */
    fun performAction(action: () -> Unit) = postAction(action)

    fun withPermission(action: () -> Unit) = performAction(action)

    /**
     * Runs the action only while the screen is resumed; otherwise it is dropped.
     */
    fun runIfResumed(action: () -> Unit) {
        if (isResumed) action()
    }

    /**
     * Runs the action only while the screen is attached to its activity.
     */
    fun runWhenAttached(action: () -> Unit) {
        if (isAdded && activity != null) action()
    }

    fun runAfterPrivacy(action: () -> Unit) {
        router?.runAfterPrivacy(action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveState(outState)
    }

    companion object {
        const val KEY_PROJECT = "project"
    }
}
