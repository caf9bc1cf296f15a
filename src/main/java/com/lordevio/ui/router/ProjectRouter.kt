/*
 * Declares the navigation and UI callbacks that screens use to move a Project through the app.
 * Most members default to doing nothing, so an implementer overrides only what it needs. Five of
 * them have no default and must be implemented: clearBackStack, runAfterPrivacy, openFromBundle,
 * showToast and finishFlow. The privacy, library, rate and subscription helpers act only when the
 * implementer is an AppCompatActivity.
 */
package com.lordevio.ui.router

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lordevio.core.items.ItemPack
import com.lordevio.ui.audio.AudioLibraryActivity
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import com.lordevio.ui.dialog.rate.RateDialog
import com.lordevio.ui.subscription.SubscriptionActivity

interface ProjectRouter {

    fun onProjectSubmitted(project: Project) = Unit
    fun onProjectEdited(project: Project) = Unit
    fun onProjectSaved(project: Project) = Unit
    fun onProjectExported(project: Project) = Unit
    fun onProjectSelected(project: Project) = Unit
    fun onProjectCreated(project: Project) = Unit
    fun openMoreGallery(maxSelect: Int) = Unit
    fun openPack(pack: ItemPack<*>, bundle: Bundle) = Unit
    fun openMain(project: Project? = null): Unit = Unit
    fun openEditor(project: Project): Unit = Unit
    fun openPreview(project: Project): Unit = Unit
    fun openResult(project: Project): Unit = Unit
    fun clearBackStack(): Unit
    fun onProjectAction(project: Project?, type: Action): Unit = Unit
    /**
     * The default refuses every class name unless an implementer overrides it.
     */
    fun isClassAllowed(className: String): Boolean = false
    fun runAfterPrivacy(action: () -> Unit): Unit

    // Runs the action right away unless the privacy dialog has to be shown first.
    fun showPrivacy(fragment: Fragment? = null, action: (() -> Unit)? = null) {
        // Implementers that are not activities skip the dialog and run the action at once.
        if (this is AppCompatActivity) {
            // The action runs only when showIfNotAccepted returns false; when it returns true, the
            // action is not invoked here.
            if (!PrivacyDialog.showIfNotAccepted(this, fragment)) {
                action?.invoke()
            }
        } else {
            action?.invoke()
        }
    }

    fun openFromBundle(bundle: Bundle): Unit

    fun openLibrary() {
        // Does nothing unless the implementer is an activity.
        if (this is AppCompatActivity) AudioLibraryActivity.open(this)
    }

    fun showDialog(dialog: DialogFragment): Unit = Unit
    fun showToast(message: String): Unit

    fun showRateDialog() {
        if (this is AppCompatActivity) RateDialog.showIfNeeded(this)
    }

    /**
     * Opens the Pro offer; the bundle carries the ProSource that analytics reports.
     */
    fun openSubscription(bundle: Bundle?) {
        // A null bundle is replaced with an empty one, so start always receives a Bundle.
        if (this is AppCompatActivity) SubscriptionActivity.start(this, bundle ?: Bundle())
    }

    fun finishFlow(): Unit
}
