package com.lordevio.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.ActivityInitializer
import app.log.CollageConfig
import app.log.CollageConfig.EditorMode
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.App
import com.lordevio.ui.base.BaseActivity
import com.lordevio.ui.collage.CollageFragment
import com.lordevio.ui.collage.CollageMoreGalleryActivity
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.merge.MergeFragment
import com.lordevio.ui.processing.ProcessingFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.router.Action
import com.lordevio.ui.router.BackHandler
import com.lordevio.ui.router.NavigationRouter
import com.lordevio.ui.router.Project
import com.lordevio.ui.router.ProjectRouter
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionGalleryFragment
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.v3.store.PackActivity
import photo.and.video.collage.R

/**
 * The launcher. Hosts every project screen in R.id.frame and carries the current Project from one
 * screen to the next; NavigationRouter decides where a result or a back press leads.
 */
class MainActivity : BaseActivity(), ProjectRouter {

    private val router: NavigationRouter = NavigationRouter.create(this, this)

    /** The project the next shown screen receives. */
    private var project: Project? = null

    /** Class name of the screen at the bottom of the stack (shown without a back stack entry). */
    private var startScreen: String? = null

    /** Set while the router picks the start screen, so that it replaces the whole stack. */
    private var showingStart = false

    /** An action waiting for the privacy policy to be accepted. */
    private var privacyAction: (() -> Unit)? = null

    fun router(): NavigationRouter = router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad SDK and ad unit are set up for each activity (App only sets the consent flags).
        ActivityInitializer.initialize(this)
        // A visit: today's VISIT topic (and the tool topics on the first one).
        App.getPushManager().initTopics()
        setContentView(R.layout.activity_frame)
        supportFragmentManager.registerFragmentLifecycleCallbacks(PrivacyWatcher(), false)
        if (savedInstanceState != null) {
            project = savedInstanceState.getParcelable(KEY_PROJECT)
            startScreen = savedInstanceState.getString(KEY_START_SCREEN)
        } else if (!router.handleIntent(intent)) {
            // A shared video or a shortcut opens its own screen; otherwise the start screen.
            openMain()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        router.handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PROJECT, project)
        outState.putString(KEY_START_SCREEN, startScreen)
    }

    override fun onBackPressed() {
        val current = currentFragment() ?: return super.onBackPressed()
        if (current is BackHandler && current.onBackPressed()) return
        // handleBack calls finishFlow itself when the flow ends here.
        router.handleBack(current)
    }

    /**
     * The router names a screen by its class. A screen still on the back stack (or the start
     * screen) is returned to; any other is created with the current project.
     */
    override fun showToast(message: String) {
        when {
            showingStart -> {
                startScreen = message
                replace(createScreen(message))
            }
            hasBackStackEntry(message) -> popBackStackTo(message)
            message == startScreen -> popBackStackAll()
            else -> replaceFragment(createScreen(message))
        }
    }

    override fun isClassAllowed(className: String): Boolean =
        hasBackStackEntry(className) || className == startScreen

    /**
     * Starts over on the edition's start screen, with the given project (a shared video) or a new
     * one of the edition's type.
     */
    override fun openMain(project: Project?) {
        val type = startAction()
        this.project = when {
            project == null -> Project(type = type)
            project.type == Action.None -> project.copy(type = type)
            else -> project
        }
        popBackStackAll()
        showingStart = true
        try {
            router.resolveStartScreen()
        } finally {
            showingStart = false
        }
    }

    override fun openFromBundle(bundle: Bundle) {
        openMain(bundle.getParcelable(KEY_PROJECT))
    }

    override fun onProjectSelected(project: Project) = open(CutFragment::class.java, project)

    override fun openEditor(project: Project) = open(MergeFragment::class.java, project)

    override fun openPreview(project: Project) = open(CollageFragment::class.java, project)

    override fun onProjectEdited(project: Project) = open(SpeedFragment::class.java, project)

    override fun onProjectExported(project: Project) = open(ToolsFragment::class.java, project)

    override fun onProjectSaved(project: Project) = open(ProcessingFragment::class.java, project)

    override fun onProjectSubmitted(project: Project) = open(ProcessingFragment::class.java, project)

    override fun openResult(project: Project) = open(CompletedFragment::class.java, project)

    override fun onProjectCreated(project: Project) = open(StopMotionGalleryFragment::class.java, project)

    /**
     * Picks up to maxSelect more media for the collage; CollageFragment receives the result.
     */
    override fun openMoreGallery(maxSelect: Int) = CollageMoreGalleryActivity.start(this, maxSelect)

    /**
     * The pack screen runs in its own activity and shows the pack; the bundle is its tracker data.
     */
    override fun openPack(pack: ItemPack<*>, bundle: Bundle) = PackActivity.start(this, bundle, pack)

    override fun runAfterPrivacy(action: () -> Unit) {
        privacyAction = action
        showPrivacy(currentFragment()) {
            privacyAction = null
            action()
        }
    }

    override fun showDialog(dialog: DialogFragment) = showDialog(dialog, null)

    override fun clearBackStack() = popBackStackAll()

    override fun finishFlow() = finish()

    private fun open(screen: Class<out Fragment>, project: Project) {
        this.project = project
        replaceFragment(createScreen(screen.name))
    }

    private fun createScreen(className: String): Fragment =
        supportFragmentManager.fragmentFactory.instantiate(classLoader, className).apply {
            arguments = Bundle().apply { putParcelable(MainBaseFragment.KEY_PROJECT, project) }
        }

    private fun hasBackStackEntry(name: String): Boolean =
        (0 until supportFragmentManager.backStackEntryCount)
            .any { supportFragmentManager.getBackStackEntryAt(it).name == name }

    /**
     * The project type of the edition, matching the start screen the router picks for it.
     */
    private fun startAction(): Action = when (CollageConfig.currentMode()) {
        EditorMode.COLLAGE -> Action.Collage
        EditorMode.STOP -> Action.StopMotion
        EditorMode.SLOW -> Action.Slow
        EditorMode.FAST -> Action.Fast
        EditorMode.REVERSE -> Action.Reverse
        EditorMode.MUSIC -> Action.Music
        else -> Action.None
    }

    /**
     * Runs the action waiting in runAfterPrivacy once the privacy dialog goes away accepted.
     */
    private inner class PrivacyWatcher : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            // A dialog destroyed with the activity is shown again after re-creation instead.
            if (f is PrivacyDialog && !fm.isStateSaved) privacyAction?.let { runAfterPrivacy(it) }
        }
    }

    companion object {
        private const val KEY_PROJECT = "main_project"
        private const val KEY_START_SCREEN = "start_screen"
    }
}
