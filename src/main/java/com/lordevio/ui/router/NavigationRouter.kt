/*
 * Chooses the next screen for an editing flow. It picks a start screen from the CollageConfig mode
 * flags, maps each back press by the type of the current fragment, turns incoming intents into an
 * entry screen, and routes each fragment's result to the next step. NavigationRouter implements
 * ProjectRouter by delegating to the router it receives, so calls such as showToast,
 * runAfterPrivacy, onProjectSaved and openResult are all handled by that router. A Project carries
 * the data: each result handler passes on a copy with the field for its step and a ProcessingType.
 * A ProcessingFragment result is later dispatched on that same processing type.
 */
package com.lordevio.ui.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.billing.PurchaseManager
import com.lordevio.ui.collage.CollageFragment
import com.lordevio.ui.collage.CollageGalleryFragment
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.state.CollageGalleryState
import com.lordevio.ui.collage.widget.state.CollageState
import com.lordevio.ui.cut.CutFragment
import com.lordevio.ui.edit.player.Segment
import com.lordevio.ui.edit.player.Source
import com.lordevio.ui.edit.player.SourceComposite
import com.lordevio.ui.edit.player.property.SpeedProperty
import com.lordevio.ui.edit.player.property.ToolsProcessingData
import com.lordevio.ui.gallery.GalleryFragment
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.merge.MergeFragment
import com.lordevio.ui.processing.ProcessingFragment
import com.lordevio.ui.result.CompletedFragment
import com.lordevio.ui.speed.SpeedFragment
import com.lordevio.ui.stopmo.StopMotionFragment
import com.lordevio.ui.stopmo.StopMotionGalleryFragment
import com.lordevio.ui.store.StorePackFragment
import com.lordevio.ui.subscription.SubscriptionFragment
import com.lordevio.ui.tools.ToolsFragment
import com.lordevio.v3.main.MainNavHostFragment
import com.lordevio.v3.settings.SettingsFragment

import app.log.CollageConfig
import app.log.CrashLogger
import app.log.UriPathResolver
import app.util.renameToFinal

import java.io.File

/**
 * Every ProjectRouter member that is not written here is forwarded to router. The context is read
 * only in handleIntent, where it resolves a shared stream URI to a file path.
 */
class NavigationRouter(
  private val context: Context,
  private val router: ProjectRouter
) : ProjectRouter by router {

  companion object {
    /**
     * Builds a router exactly as the constructor does, with no extra checks.
     */
    fun create(context: Context, router: ProjectRouter): NavigationRouter {
      return NavigationRouter(context, router)
    }
  }

  /**
   * The order of the branches decides ties. Without any effect mode, the result is always
   * MainNavHostFragment. If both the stop-motion and collage flags are on, stop motion wins
   * because it is checked first. An effect mode that is neither stop motion nor collage falls to
   * GalleryFragment.
   */
  fun resolveStartScreen() {
    when {
      !CollageConfig.isAnyEffectMode() -> {
        showToast(MainNavHostFragment::class.java.name)
      }
      CollageConfig.isStopMotionMode() -> {
        showToast(StopMotionFragment::class.java.name)
      }
      CollageConfig.isCollageMode() -> {
        showToast(CollageGalleryFragment::class.java.name)
      }
      else -> {
        showToast(GalleryFragment::class.java.name)
      }
    }
  }

  /**
   * Always returns true. Every name, including unknown ones, calls openMain first, so the main
   * screen is requested before anything else.
   */
  private fun handleShortcut(name: String, bundle: Bundle): Boolean {
    when (name) {
      "main" -> {
        openMain()
        return true
      }
      "pro" -> {
        openMain()
        // Only the "pro" shortcut also requests the subscription screen, tagged with the
        // locale-notification source, and records the open in Tracker.
        openSubscription(Tracker.ProSource.LOCALE_NOTIFICATION.toBundle())
        Tracker.localeNotificationOpen()
        return true
      }
      else -> {
        openMain()
        return true
      }
    }
  }

  // Returns false when the back press is handed over to finishFlow().
  fun handleBack(current: Fragment): Boolean {
    // The three class-name forms are logged before any branch runs, so every back press is
    // recorded, including one on SettingsFragment.
    CrashLogger.logObject("simple name ${current.javaClass.simpleName}")
    CrashLogger.logObject("name ${current.javaClass.name}")
    CrashLogger.logObject("canonicalName ${current.javaClass.canonicalName}")
    // SettingsFragment matches none of the branches and falls through to return true, so its back
    // press is consumed without any navigation.
    if (current !is SettingsFragment) {
      if (current is SubscriptionFragment) {
        runAfterPrivacy {
          clearBackStack()
        }
      } else if (current is CompletedFragment) {
        runAfterPrivacy {
          resolveStartScreen()
        }
      } else if (current is StorePackFragment) {
        runAfterPrivacy {
          clearBackStack()
        }
      } else if (current is GalleryFragment) {
        // Without an effect mode, back from the gallery goes to main. In an effect mode the
        // gallery can be the start screen (see resolveStartScreen), so back ends the flow and
        // returns false.
        if (!CollageConfig.isAnyEffectMode()) {
          runAfterPrivacy {
            showToast(MainNavHostFragment::class.java.name)
          }
        } else {
          finishFlow()
          return false
        }
      } else if (current is CollageGalleryFragment) {
        // Same rule as for GalleryFragment: main without an effect mode, finishFlow otherwise.
        if (!CollageConfig.isAnyEffectMode()) {
          runAfterPrivacy {
            showToast(MainNavHostFragment::class.java.name)
          }
        } else {
          finishFlow()
          return false
        }
      } else if (current is CutFragment || current is MergeFragment) {
        // The isClassAllowed check runs inside the runAfterPrivacy block, so it is evaluated when
        // that block runs. If the gallery is not allowed, the start screen is chosen again.
        runAfterPrivacy {
          val name = GalleryFragment::class.java.name
          if (isClassAllowed(name)) {
            showToast(name)
          } else {
            resolveStartScreen()
          }
        }
      } else if (current is CollageFragment) {
        runAfterPrivacy {
          val name = CollageGalleryFragment::class.java.name
          if (isClassAllowed(name)) {
            showToast(name)
          } else {
            // If the collage gallery is not allowed, this goes to main directly rather than
            // through resolveStartScreen.
            showToast(MainNavHostFragment::class.java.name)
          }
        }
      } else if (current is ProcessingFragment) {
        // Throws if the fragment has no project. The processing type is read, and processing is
        // cancelled, before the deferred block, so the block uses the type the fragment had at
        // back-press time.
        val project = current.project!!
        val processingType = project.processing
        current.cancelProcessing()
        runAfterPrivacy {
          when (processingType) {
            Project.ProcessingType.Cut -> showToast(CutFragment::class.java.name)
            // Reverse and CutReverse both return to the cut screen, like Cut.
            Project.ProcessingType.Reverse -> showToast(CutFragment::class.java.name)
            Project.ProcessingType.Merge -> showToast(MergeFragment::class.java.name)
            Project.ProcessingType.Collage -> showToast(CollageFragment::class.java.name)
            Project.ProcessingType.CutReverse -> showToast(CutFragment::class.java.name)
            Project.ProcessingType.StopMotion -> showToast(StopMotionFragment::class.java.name)
            Project.ProcessingType.Speed -> showToast(SpeedFragment::class.java.name)
            // ProcessingType None clears the back stack. A type not listed does nothing, but
            // handleBack still returns true.
            Project.ProcessingType.None -> clearBackStack()
            Project.ProcessingType.Tools -> showToast(ToolsFragment::class.java.name)
            else -> {
            }
          }
        }
      } else if (current is SpeedFragment) {
        // The return target follows the project's action: StopMotion and Merge go back to their
        // own screens, and any other action goes to CutFragment.
        val project = current.project!!
        when (project.type) {
          Action.StopMotion -> runAfterPrivacy { showToast(StopMotionFragment::class.java.name) }
          Action.Merge -> runAfterPrivacy { showToast(MergeFragment::class.java.name) }
          else -> runAfterPrivacy { showToast(CutFragment::class.java.name) }
        }
      } else if (current is StopMotionFragment) {
        // In stop-motion mode this fragment is the start screen, so back finishes the flow.
        // Outside that mode, the start screen is chosen again.
        if (!CollageConfig.isStopMotionMode()) {
          runAfterPrivacy { resolveStartScreen() }
        } else {
          finishFlow()
          return false
        }
      } else if (current is StopMotionGalleryFragment) {
        runAfterPrivacy {
          showToast(StopMotionFragment::class.java.name)
        }
      } else if (current is ToolsFragment) {
        // Unlike the other branches, these calls are made directly, not through runAfterPrivacy.
        // Speed-related, StopMotion and Merge actions go to SpeedFragment, Collage goes to
        // CollageFragment, and everything else goes to CutFragment.
        val project = current.project!!
        when (project.type) {
          Action.Slow, Action.Fast, Action.SlowFast, Action.StopMotion, Action.Merge -> showToast(SpeedFragment::class.java.name)
          Action.Collage -> showToast(CollageFragment::class.java.name)
          Action.Music -> showToast(CutFragment::class.java.name)
          else -> {
            showToast(CutFragment::class.java.name)
          }
        }
      } else {
        // Any fragment type not listed above ends the flow.
        finishFlow()
        return false
      }
    }
    return true
  }

  /**
   * Checks are made in a fixed order: the SCREEN extra, then notify_key, then the intent action.
   * The first one that applies decides the result.
   */
  fun handleIntent(intent: Intent?): Boolean {
    val extras = intent?.extras ?: return false
    if (extras.containsKey("SCREEN")) {
      val name = extras.getString("SCREEN")
      // The extra is removed from the intent, so a later call with the same intent does not see it
      // again. A SCREEN key with a null value falls through to the next check.
      intent.removeExtra("SCREEN")
      if (name != null) {
        return handleShortcut(name, extras)
      }
    }
    if (extras.containsKey("notify_key")) {
      val key = extras.getBoolean("notify_key")
      intent.removeExtra("notify_key")
      // A false notify_key is still removed and then falls through to the action check. A true one
      // behaves like the "pro" shortcut.
      if (key) {
        return handleShortcut("pro", extras)
      }
    }
    when (intent.action) {
      Intent.ACTION_VIEW -> {
        // With no data URI, the Project is built with null and still opened, and the method still
        // returns true.
        openMain(
            Project(
                intent.data
                    ?.let(::SourceComposite)
            )
        )
        return true
      }
      Intent.ACTION_SEND -> {
        (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            ?.let {
              // The chain runs stream URI, then path, then File, then file URI, then
              // SourceComposite, then Project, then openMain. A missing stream or an unresolved
              // path stops the chain, and the method returns false.
              UriPathResolver.getPathFromUri(context, it)
            }
            ?.let(::File)
            ?.let(Uri::fromFile)
            ?.let(::SourceComposite)
            ?.let(::Project)
            ?.let(this::openMain)
            ?.let { return true }
      }
    }
    // Reached for intents without extras-driven shortcuts whose action is neither VIEW nor a
    // resolvable SEND.
    return false
  }

  fun onFragmentResult(fragment: Fragment, result: Any? = null) {
    // Requires a MainBaseFragment that holds a project; the cast or the !! throws otherwise.
    // Action and processing type are read once, before dispatch.
    val project = (fragment as MainBaseFragment).project!!
    val action = project.type
    val processingType = project.processing

    // For a non-Merge gallery pick, result must be a single Uri, or the cast throws. A collage
    // gallery result that is not a CollageGalleryState is ignored. Otherwise each selected item
    // becomes a CellModel, the loop flag is kept, and the project goes to preview.
    when (fragment) {
      is GalleryFragment -> when (action) {
        // Merge needs a non-empty list: each Uri becomes its own Segment. An empty or missing list
        // does nothing.
        Action.Merge -> {
          (result as? List<Uri>)
              ?.takeIf { it.isNotEmpty() }
              ?.map { Segment(Source(it)) }
              ?.toList()
              ?.let(::SourceComposite)
              ?.let(project::copy)
              ?.let(this::openEditor)
        }
        else -> result
            .let { it as Uri }
            .let(::SourceComposite)
            .let(project::copy)
            .let(this::onProjectSelected)
      }
      is CollageGalleryFragment -> result
          .takeIf { it is CollageGalleryState }
          ?.let { it as CollageGalleryState }
          ?.let { result ->
            CollageState(
                result.selected.map { CellModel(item = it) }.toMutableList(),
                loop = result.loop
            )
          }
          ?.let { project.copy(collageState = it) }
          ?.let(this::openPreview)
      is CutFragment -> result
          .let { it as SourceComposite }
          .let(SourceComposite::merge)
          .let {
            // A single full-length source needs no cut, so its URI goes straight into
            // cutResult. Otherwise the merged composite is kept for cut processing.
            if (it.isSingleFullSource()) {
              // Records whether the trim was applied as a single full-length source (true) or as a
              // real cut (false, below).
              Tracker.trimApply(true)
              it.singleUri
                  .let {
                    when (action) {
                      // Speed actions skip cut processing and go straight to editing with the
                      // single URI as cutResult.
                      Action.Slow, Action.Fast, Action.SlowFast -> {
                        onProjectEdited(
                            project.copy(
                                cutResult = it,
                                processing = Project.ProcessingType.Cut
                            )
                        )
                      }
                      Action.Reverse -> {
                        // onProjectSubmitted is chosen only when all three hold: not purchased,
                        // not music mode, and some effect mode. For example, an unpurchased user
                        // in plain mode (no effect mode) goes to onProjectSaved.
                        if (!PurchaseManager.isPurchased(App.billing())
                            && !CollageConfig.isMusicMode()
                            && CollageConfig.isAnyEffectMode()
                        ) onProjectSubmitted(
                            project.copy(
                                cutResult = it,
                                processing = Project.ProcessingType.Reverse
                            )
                        )
                        else onProjectSaved(
                            project.copy(
                                cutResult = it,
                                processing = Project.ProcessingType.Reverse
                            )
                        )
                      }
                      // Music exports at once with the source as cutResult. Actions not listed
                      // produce no navigation.
                      Action.Music -> {
                        onProjectExported(
                            project.copy(
                                cutResult = it,
                                processing = Project.ProcessingType.Cut
                            )
                        )
                      }
                      else -> {
                      }
                    }
                  }
            } else {
              Tracker.trimApply(false)
              // A real cut with Reverse becomes CutReverse, under the same purchase rule as above.
              // Every other action, Music included, is saved as a plain Cut.
              if (action == Action.Reverse) {
                if (!PurchaseManager.isPurchased(App.billing())
                    && !CollageConfig.isMusicMode()
                    && CollageConfig.isAnyEffectMode()
                ) onProjectSubmitted(
                    project.copy(
                        cutProcessing = it,
                        processing = Project.ProcessingType.CutReverse
                    )
                )
                else onProjectSaved(
                    project.copy(
                        cutProcessing = it,
                        processing = Project.ProcessingType.CutReverse
                    )
                )
              } else {
                onProjectSaved(
                    project.copy(
                        cutProcessing = it,
                        processing = Project.ProcessingType.Cut
                    )
                )
              }
            }
          }
      is MergeFragment -> result
          .let { it as SourceComposite }
          .let(SourceComposite::merge)
          .let {
            // The merged composite is stored as cutProcessing and always saved; there is no
            // purchase check.
            project.copy(
                cutProcessing = it,
                processing = Project.ProcessingType.Merge
            )
          }
          .let(this::onProjectSaved)
      is CollageFragment -> result
          .let { it as CollageProcessingData }
          .let {
            // The purchase rule here checks only collage mode, not music mode. An unpurchased user
            // in collage mode is submitted; everyone else is saved.
            if (!PurchaseManager.isPurchased(App.billing())
                && CollageConfig.isCollageMode()
            ) onProjectSubmitted(
                project.copy(
                    collageProcessing = it,
                    processing = Project.ProcessingType.Collage
                )
            )
            else onProjectSaved(
                project.copy(
                    collageProcessing = it,
                    processing = Project.ProcessingType.Collage
                )
            )
          }
      is ProcessingFragment -> result
          .let { it as String }
          .let { path ->
            Uri.fromFile(File(path)).let {
              // The string result is a file path, wrapped as a file URI. The next step depends on
              // which processing type produced it.
              when (processingType) {
                Project.ProcessingType.Cut -> {
                  // In music mode a finished cut is exported directly; otherwise it returns to
                  // editing.
                  if (CollageConfig.isMusicMode()) {
                    onProjectExported(
                        project.copy(cutResult = it)
                    )
                  } else {
                    onProjectEdited(
                        project.copy(cutResult = it)
                    )
                  }
                }
                Project.ProcessingType.Reverse, Project.ProcessingType.CutReverse -> onProjectExported(
                    project.copy(reverseResult = it)
                )
                Project.ProcessingType.StopMotion -> onProjectEdited(
                    project.copy(stopResult = it)
                )
                Project.ProcessingType.Speed -> onProjectExported(
                    project.copy(speedResult = it)
                )
                // A finished merge is stored as cutResult and goes back to editing, like a plain
                // cut.
                Project.ProcessingType.Merge -> {
                  onProjectEdited(
                      project.copy(cutResult = it)
                  )
                }
                Project.ProcessingType.Collage -> {
                  // The suffix check is case-sensitive: only ".jpg" counts as the image result.
                  // Any other path, ".JPG" included, is exported as video in cutResult.
                  if (path.endsWith(".jpg"))
                    openResult(
                        project.copy(collageImageResult = it)
                    )
                  else
                    onProjectExported(
                        project.copy(cutResult = it)
                    )
                }
                Project.ProcessingType.Tools -> {
                  // renameToFinal is applied to the output URI before the result screen opens.
                  openResult(
                      project.copy(toolsResult = it.renameToFinal())
                  )
                }
                else -> {
                }
              }
            }
          }
      is SpeedFragment -> {
        (result as? List<SpeedProperty>)
            ?.takeIf { it.isNotEmpty() }
            ?.let {
              // For a non-empty speed list, an unpurchased user outside music mode is submitted;
              // otherwise the project is saved. A missing or empty list falls to the elvis, which
              // exports the project unchanged.
              if (!PurchaseManager.isPurchased(App.billing())
                  && !CollageConfig.isMusicMode()
              ) {
                onProjectSubmitted(
                    project.copy(
                        speedProcessing = it,
                        processing = Project.ProcessingType.Speed
                    )
                )
              } else {
                onProjectSaved(
                    project.copy(
                        speedProcessing = it,
                        processing = Project.ProcessingType.Speed
                    )
                )
              }
            }
          ?: onProjectExported(project)
      }
      is StopMotionFragment, is StopMotionGalleryFragment -> {
        (result as? List<*>)
            .let {
              // The cast result is not read. Any result, null included, saves the project with
              // StopMotion processing.
              onProjectSaved(
                  project.copy(processing = Project.ProcessingType.StopMotion)
              )
            }
      }
      is ToolsFragment -> (result as? ToolsProcessingData)
          ?.takeIf { !it.isEmpty() }
          ?.also {
            // Filters are resolved for the action before the purchase branch, so both submitted
            // and saved projects have them resolved. Missing or empty tools data skips all of
            // this. The project then opens the result with its resolved source's single URI,
            // renamed, as toolsResult.
            App.filters().resolveFilters(action, it.filters, it.frames)
            if (!PurchaseManager.isPurchased(App.billing())
                && !CollageConfig.isMusicMode()
            ) {
              project.copy(
                  toolsProcessing = it,
                  processing = Project.ProcessingType.Tools
              ).let(this::onProjectSubmitted)
            } else {
              project.copy(
                  toolsProcessing = it,
                  processing = Project.ProcessingType.Tools
              ).let(this::onProjectSaved)
            }
          }
          ?: project.copy(
              toolsResult = project.resolveSource()?.singleUri.renameToFinal()
          ).let(this::openResult)
    }
  }
}
