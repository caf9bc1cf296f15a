/*
 * Shows the finished project result and the actions offered on it. onViewCreated passes the output
 * file to FileUtils.scanMedia, shows the output either as a still image or in the player, records
 * tracking and push state, and wires the close, new, save, share and hashtag-copy buttons. Every
 * action reads the output location through findResultUri, which prefers the single source URI over
 * the collage image. The player follows the fragment lifecycle: it is paused in onPause, resumed
 * in onResume and released in onDestroyView.
 */
package com.lordevio.ui.result

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.log.ActionLabels
import app.log.CollageConfig
import app.log.ShareLauncher
import app.mode.switchmap.FileFilters
import app.util.FileUtils
import app.util.gone
import app.util.htmlToSpanned
import app.util.showToast
import app.util.visible
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.billing.PurchaseManager
import com.lordevio.ui.main.MainBaseFragment
import java.io.File
import kotlinx.android.synthetic.main.v2_fragment_completed.*
import photo.and.video.collage.R

@LayoutRes(R.layout.v2_fragment_completed)
class CompletedFragment : MainBaseFragment() {

    private fun exitToHome() = performAction {
        activity?.onBackPressed()
    }


    private fun findResultUri(): Uri {
        // Prefers the resolved source's single URI, falls back to the collage image, and throws if
        // the project or both values are absent.
        return project?.resolveSource()?.singleUri
                ?: project?.collageImageResult
                ?: throw NullPointerException()
    }

    private fun setupBanner() {
        // The banner appears only for users without a purchase in world mode; clicking it opens
        // the subscription screen with the SHARE source passed as a bundle.
        if (!PurchaseManager.isPurchased(App.getBillingManager()) && CollageConfig.isWorldMode()) {
            banner?.run(View::visible)
            banner?.setOnClickListener {
                router?.openSubscription(Tracker.ProSource.SHARE.toBundle())
            }
        } else {
            banner?.run(View::gone)
        }
    }

    private fun setupPreview() {
        val uri = findResultUri()
        // Collage images go to the image view with the player controls hidden; anything else is
        // played from the same URI.
        if (project!!.hasCollageImageResult()) {
            player.run(View::gone)
            play.run(View::gone)
            imageResult.run(View::visible)
            imageResult.setImageURI(uri)
        } else {
            player.playView = play
            player.setSource(uri)
        }
    }

    private fun setupShareButtons() {
        val uri = findResultUri()
        // The URI and project type are read once here and captured by every click handler.
        val action = project!!.type
        instagram.setOnClickListener {
            performAction {
                Tracker.shareTo(Tracker.ShareTarget.INSTAGRAM)
                activity?.let { ctx ->
                    ShareLauncher.shareInstagram(ctx, uri, ActionLabels.getActionTitle(ctx, action))
                }
            }
        }
        facebook.setOnClickListener {
            performAction {
                Tracker.shareTo(Tracker.ShareTarget.FACEBOOK)
                activity?.let { ctx ->
                    ShareLauncher.shareFacebook(ctx, uri, ActionLabels.getActionTitle(ctx, action))
                }
            }
        }
        youtube.setOnClickListener {
            performAction {
                Tracker.shareTo(Tracker.ShareTarget.YOUTUBE)
                activity?.let { ctx ->
                    ShareLauncher.shareYoutube(ctx, uri, ActionLabels.getActionTitle(ctx, action))
                }
            }
        }
        more.setOnClickListener {
            performAction {
                Tracker.shareTo(Tracker.ShareTarget.MORE)
                activity?.let { ctx ->
                    ShareLauncher.shareMore(ctx, uri, ActionLabels.getActionTitle(ctx, action))
                }
            }
        }
    }

    private fun scanMedia() {
        // Only a URI with a file path is scanned; others are skipped.
        findResultUri().path?.let { File(it) }?.let { file ->
            FileUtils.scanMedia(file, context!!)
        }
    }

    private fun setupHashtags() {
        if (context == null) return

        // Visibility is decided in two passes: world or China mode shows the reminder and copy
        // button, then music or collage mode hides them, so the second check wins when both hold.
        if (CollageConfig.isWorldMode() || CollageConfig.isChinaMode()) {
            textRemind?.run(View::visible)
            buttonCopy?.run(View::visible)
        }
        // The reminder is a string resource followed by an HTML label for the project type, parsed
        // into spans.
        val remind = resources.getString(R.string.processing_remind) + ActionLabels.getActionHtmlLabel(context!!, project!!.type)
        textRemind?.setText(remind.htmlToSpanned(), TextView.BufferType.SPANNABLE)
        buttonCopy?.setOnClickListener {
            Tracker.copyHashtags()
            showToast(R.string.hashtags_copied)
            // The copied text is the type's subtitle, not the reminder shown on screen.
            val clip = ClipData.newPlainText("tags", ActionLabels.getActionSubtitle(context!!, project!!.type))
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(clip)
        }

        if (CollageConfig.isMusicMode() || CollageConfig.isCollageMode()) {
            textRemind?.run(View::gone)
            buttonCopy?.run(View::gone)
        }
    }

    override fun onPause() {
        player.pausePlayback()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.resumePlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scanMedia()
        setupPreview()
        Tracker.sessionStart()
        App.getPushManager().cleanStart()
        App.getPushManager().initPro(PurchaseManager.isPurchased(App.getBillingManager()))
        Tracker.completeEffect(project!!.type)
        newButton.setOnClickListener {
            Tracker.newVideo()
            exitToHome()
        }
        close.setOnClickListener {
            Tracker.shareCloseTap()
            exitToHome()
        }
        buttonSave.setOnClickListener {
            Tracker.saveToGallery()
            // With a file path the toast names the display path; otherwise a generic saved hint
            // appears.
            findResultUri().path?.let {
                showToast(getString(R.string.action_hint_saved_in) + "\n" + FileFilters.displayPath(it))
            } ?: showToast(R.string.action_hint_saved)
        }
        // recordSuccess runs only on first creation, so a view recreated from saved state does not
        // call it again.
        if (savedInstanceState == null) {
            App.getAppComponent().appPreferences().recordSuccess()
        }
        setupBanner()
        setupShareButtons()
        setupHashtags()
        if (PurchaseManager.isPurchased(App.getBillingManager())) {
            setupBanner()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        player.release()
        super.onDestroyView()
    }

    override fun getScreenName(): String {
        return ""
    }
}
