/*
 * Builds the settings screen once its view exists: onViewCreated runs a chain of setup steps that
 * each look up views with requireView and set visibility and click handlers. Most taps run inside
 * withPermission and report a settings item to Tracker before opening a screen, an external app, a
 * share sheet or a mail client. Which rows appear depends on state read at setup time: the banner
 * on CollageConfig, the pricing rows on the purchase manager, the social row on whether VK is
 * available, and the reset row on debug mode.
 */
package com.lordevio.v3.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ActivityIntents
import app.log.CollageConfig
import app.util.sendMail
import app.util.setGone
import app.util.setVisible
import app.util.showToast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.util.dimenInt
import com.lordevio.ui.main.MainBaseFragment
import com.lordevio.ui.policy.DocumentsActivity
import app.util.applyWindowInsets
import photo.and.video.collage.R

@LayoutRes(R.layout.settings_fragment)
class SettingsFragment : MainBaseFragment() {

  private fun setupExtras() {
  }

  private fun setupBanner() {
    // When the banner is disabled nothing here runs, so the banner keeps whatever visibility the
    // layout gives it.
    if (CollageConfig.isBannerEnabled()) {
      // The safe calls let this step pass without error when the layout has no banner view.
      requireView().findViewById<View>(R.id.banner)?.setVisible()
      requireView().findViewById<View>(R.id.banner)?.setOnClickListener {
        val arguments = Bundle()
        Tracker.ProSource.SETTINGS.writeToBundle(arguments)
        // The Pro offer is tagged with the settings pro source, so the shown offer can be traced
        // back to this screen.
        router()?.openSubscription(arguments)
      }

      val radiusPx = requireContext().dimenInt(R.dimen.settings_banner_radius)
      // CenterCrop runs before RoundedCorners so the rounded corners sit on the cropped banner
      // image.
      val options = RequestOptions.bitmapTransform(
        MultiTransformation(CenterCrop(), RoundedCorners(radiusPx))
      )
      val transitionOptions = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
      Glide.with(requireContext())
        .load(R.drawable.settings_banner)
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade(transitionOptions))
        .into(requireView().findViewById<ImageView>(R.id.image))
    }
  }

  private fun setupResetDebug() {
    // Outside debug mode the reset row is left untouched, so only debug mode shows it and wires
    // the reset action.
    if (CollageConfig.isDebugMode()) {
      requireView().findViewById<TextView>(R.id.resetDebug).setVisible()
      requireView().findViewById<TextView>(R.id.resetDebug).setOnClickListener {
        App.resetSettings()
        showToast("Reset settings")
      }
    }
  }

  private fun setupSocialLinks() {
    // Each social tap records the network before opening its profile; activity is null-checked
    // because the tap can arrive after the fragment is detached.
    requireView().findViewById<TextView>(R.id.instagram)
      .setOnClickListener {
        withPermission {
          Tracker.settingsTap(Tracker.SettingsItem.INSTAGRAM)
          activity?.let { activity ->
            ActivityIntents.openInstagram(activity, getString(R.string.social_account_instagram))
          }
        }
      }

    // One view serves VK or Facebook: its label and its click target are both chosen from this
    // single check, so they always agree.
    if (ActivityIntents.isVkAvailable(requireContext())) {
      requireView().findViewById<TextView>(R.id.social).apply {
        text = getString(R.string.social_title_vk)
      }
      requireView().findViewById<TextView>(R.id.social)
        .setOnClickListener {
          withPermission {
            Tracker.settingsTap(Tracker.SettingsItem.VK)
            activity?.let { activity ->
              ActivityIntents.openVk(activity, getString(R.string.social_account_vk))
            }
          }
        }
    } else {
      requireView().findViewById<TextView>(R.id.social).apply {
        text = getString(R.string.social_title_facebook)
      }
      requireView().findViewById<TextView>(R.id.social)
        .setOnClickListener {
          withPermission {
            Tracker.settingsTap(Tracker.SettingsItem.FACEBOOK)
            activity?.let { activity ->
              ActivityIntents.openFacebook(
                activity,
                getString(R.string.social_account_facebook)
              )
            }
          }
        }
    }
  }

  private fun setupPricingControls() {
    // Pricing rows appear only for restricted users who have not bought the default Pro SKU;
    // anyone else has both rows set gone.
    if (App.purchaseManager().isRestricted() &&
      !App.purchaseManager().hasPurchasedSku(BillingSkus.defaultPro)
    ) {
      requireView().findViewById<TextView>(R.id.managePricing).setVisible()
      requireView().findViewById<TextView>(R.id.manageSubscription).setVisible()
      requireView().findViewById<TextView>(R.id.managePricing)
        .setOnClickListener {
          withPermission {
            Tracker.settingsTap(Tracker.SettingsItem.CONTROL_PRO)
            // This opens the same subscription screen as the banner, with the settings source
            // passed through toBundle.
            router()?.openSubscription(Tracker.ProSource.SETTINGS.toBundle())
          }
        }
      requireView().findViewById<TextView>(R.id.manageSubscription)
        .setOnClickListener {
          withPermission {
            Tracker.settingsTap(Tracker.SettingsItem.CONTROL_SUB)
            // The method reference runs only while the fragment is still attached to an activity.
            activity?.let(ActivityIntents::openSubscriptionManagement)
          }
        }
    } else {
      requireView().findViewById<TextView>(R.id.managePricing).setGone()
      requireView().findViewById<TextView>(R.id.manageSubscription).setGone()
    }
  }

  private fun setupContentLayout() {
    requireView().findViewById<LinearLayout>(R.id.content)
      .applyWindowInsets()
  }


  /**
   * Share, contact and privacy rows follow the same pattern: record the tap, then act only if an
   * activity is attached.
   */
  private fun setupShareAndContactButtons() {
    requireView().findViewById<TextView>(R.id.share)
      .setOnClickListener {
        withPermission {
          Tracker.settingsTap(Tracker.SettingsItem.SHARE)
          activity?.let(ActivityIntents::shareApp)
        }
      }

    requireView().findViewById<TextView>(R.id.mail)
      .setOnClickListener {
        withPermission {
          Tracker.settingsTap(Tracker.SettingsItem.CONTACT_US)
          activity?.sendMail()
        }
      }

    requireView().findViewById<TextView>(R.id.privacy)
      .setOnClickListener {
        withPermission {
          Tracker.settingsTap(Tracker.SettingsItem.PRIVACY)
          activity?.let {
            startActivity(Intent(it, DocumentsActivity::class.java))
          }
        }
      }
  }

  /**
   * Every setup step calls requireView, so they must run here or later, once the view exists; the
   * steps touch separate views and do not depend on one another.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupContentLayout()
    setupBanner()
    setupPricingControls()
    setupSocialLinks()
    setupExtras()
    setupShareAndContactButtons()
    setupResetDebug()
  }
}
