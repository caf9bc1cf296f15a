package com.lordevio.ui.main

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.lordevio.ui.dialog.privacy.PrivacyDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import photo.and.video.collage.R

/** The app started as a user starts it, and the screen it shows, for the editing screens' tests. */
object EditScreens {

    /** Starts MainActivity and accepts the privacy policy as a user would. */
    fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        acceptPrivacy(activity)
        return activity
    }

    /** Taps Accept on the privacy dialog when it is shown. */
    fun acceptPrivacy(activity: MainActivity) {
        (activity.supportFragmentManager.findFragmentByTag(PrivacyDialog::class.java.name) as? PrivacyDialog)
                ?.view?.findViewById<View>(R.id.accept)?.performClick()
        idle()
    }

    fun screen(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.frame)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
