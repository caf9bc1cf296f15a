/*
 * Base fragment configured by annotations on its class. @LayoutRes chooses the view inflated in
 * onCreateView, and @MenuRes an options menu. @TitleRes, @BackButton and @ColorRes set the toolbar
 * title, back button and status bar colour, which are applied in onViewCreated. The fragment owns
 * a CompositeDisposable, which is cleared in onDestroyView and onDestroy, and a PermissionHelper,
 * which is attached to each new view. On every resume it shows or hides the watermark strip and
 * routes clicks on it either to a dialog, for which this fragment is the listener, or to the
 * subscription screen. Purchases go through the hosting BaseActivity, and fragments that implement
 * BillingCallback get results between onStart and onStop.
 */
package com.lordevio.ui.base

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.android.config.AppConfig
import app.util.debounceTakeFirst
import app.util.gone
import app.util.visible
import app.util.withSchedulers
import com.lordevio.ui.App
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.base.annotation.BackButton
import com.lordevio.ui.base.annotation.LayoutRes
import com.lordevio.ui.base.annotation.MenuRes
import com.lordevio.ui.base.annotation.ColorRes
import com.lordevio.ui.base.annotation.KeepActionBar
import com.lordevio.ui.base.annotation.TitleRes
import com.lordevio.ui.base.billing.BillingCallback
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.base.permission.PermissionHelper
import com.lordevio.ui.common.widget.toolbar.CircleActionButton
import com.lordevio.ui.common.widget.toolbar.LazyToolbar
import com.lordevio.ui.dialog.watermark.WatermarkCloseDialog
import com.lordevio.ui.main.MainActivity
import com.lordevio.ui.router.NavigationRouter
import com.lordevio.v3.store.PackActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import photo.and.video.collage.R

open class BaseFragment : Fragment(), WatermarkCloseDialog.Listener {

    /**
     * A PublishSubject does not buffer, so actions posted while no view exists are lost, because
     * the subscription is made in onCreateView and cleared in onDestroyView.
     */
    private val actions = PublishSubject.create<() -> Unit>()

    /**
     * clear() disposes the contents but keeps the container usable, so subscriptions can be added
     * again when the next view is created.
     */
    val disposables = CompositeDisposable()
    val permissionHelper = PermissionHelper()
    /**
     * Set to WATERMARK_CLOSE by onRemoveWatermark just before the purchase is launched.
     */
    var closeSource: Tracker.WatermarkSource? = null

    /**
     * Every lookup uses safe calls, so a layout without a watermark view does nothing. Running
     * again on each resume replaces the previous click listener.
     */
    private fun updateWatermark() {
        if (App.settings().showWatermark()) {
            view?.findViewById<LinearLayout>(R.id.watermark)?.visible()
            view?.findViewById<LinearLayout>(R.id.watermark)?.setOnClickListener {
                if (AppConfig.isWatermarkDialogEnabled()) {
                    WatermarkCloseDialog.show(this@BaseFragment)
                } else router()?.openSubscription(Tracker.ProSource.WATERMARK_CLOSE.toBundle())
            }
        } else view?.findViewById<LinearLayout>(R.id.watermark)?.gone()

    }

    override fun onRemoveWatermark() {
        // Set before purchaseProduct so the source is already recorded when the purchase starts.
        closeSource = Tracker.WatermarkSource.WATERMARK_CLOSE
        purchaseProduct(BillingSkus.watermarkSku)
    }

    override fun onBuyPro() {
        router()?.openSubscription(Tracker.ProSource.WATERMARK_CLOSE.toBundle())
    }

    /**
     * Closing the dialog without choosing an option has no effect.
     */
    override fun onClosed() = Unit

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results also go to the helper, which handles the permission requests it started.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        updateWatermark()
        permissionHelper.checkPendingGranted()
    }

    override fun onStart() {
        super.onStart()
        // Only fragments that implement BillingCallback register, and only when hosted by a
        // BaseActivity; onStop clears the registration.
        if (this is BillingCallback) (activity as? BaseActivity)?.setPurchaseListener(this)
    }

    override fun onStop() {
        // Cleared before super.onStop so a stopped fragment receives no purchase results.
        if (this is BillingCallback) (activity as? BaseActivity)?.setPurchaseListener(null)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null colour leaves the status bar as it is. The host must be a BaseActivity, because
        // the cast below is unchecked and throws otherwise.
        applyStatusBarColor(statusBarColor)
        (activity as BaseActivity).applyFragmentActionBar(this)
        updateToolbar()
        Tracker.openScreen(this)
    }

    /**
     * Runs only while the subscription from onCreateView is active.
     */
    fun postAction(action: () -> Unit) = actions.onNext(action)

    /**
     * Read through reflection on every access, from the runtime class, so each subclass's own
     * annotation is the one used.
     */
    val layoutResId: Int
        get() {
            val annotation = javaClass.annotations
                .firstOrNull { it.annotationClass == LayoutRes::class } as? LayoutRes
            if (annotation != null) return annotation.layout
            // Every subclass needs @LayoutRes, because onCreateView inflates this id.
            throw IllegalStateException("Please override getLayoutId() or set @Layout annotation to Fragment")
        }

    val menuResId: Int
        get() {
            val annotation = javaClass.annotations
                .firstOrNull { it.annotationClass == MenuRes::class } as? MenuRes
            if (annotation != null) return annotation.menu
            // 0 means there is no menu; onCreate and onCreateOptionsMenu both check for it.
            return 0
        }

    open val toolbarTitle: String
        get() {
            val annotation = javaClass.annotations
                .firstOrNull { it.annotationClass == TitleRes::class } as? TitleRes
            if (annotation != null) return getString(annotation.title)
            return ""
        }

    /**
     * Only these two host activities provide a router; any other host gives null, and callers skip
     * navigation.
     */
    fun router(): NavigationRouter? = when (activity) {
        is MainActivity -> (activity as MainActivity).router()
        is PackActivity -> (activity as PackActivity).router()
        else -> null
    }

    open fun shouldShowBackButton(): Boolean = javaClass.isAnnotationPresent(BackButton::class.java)

    fun keepsActionBar(): Boolean = javaClass.isAnnotationPresent(KeepActionBar::class.java)

    /**
     * Holds a colour resource id, not a colour value; applyStatusBarColor resolves it.
     */
    open val statusBarColor: Int?
        get() = javaClass.annotations.firstOrNull {
            it.annotationClass == ColorRes::class
        }?.let { (it as ColorRes).color }

    fun findToolbar(): Toolbar? = view?.findViewById<View>(R.id.toolbar) as? Toolbar

    /**
     * A toolbar that is not a LazyToolbar, or is missing, is left unchanged.
     */
    fun updateToolbar() {
        val view = this.view?.findViewById<View>(R.id.toolbar)
        if (view is LazyToolbar) {
            // A screen without @TitleRes gets an empty title.
            view.title = toolbarTitle
            if (shouldShowBackButton()) {
                view.findViewById<CircleActionButton>(R.id.back).visible()
            } else view.findViewById<CircleActionButton>(R.id.back).gone()
        }
    }

    fun purchaseSku(sku: String, oldSku: String? = null) {
        (activity as? BaseActivity)?.launchSubscription(sku, oldSku)
    }

    fun purchaseProduct(newInApp: InApp, oldInApp: InApp? = null) {
        (activity as? BaseActivity)?.launchPurchase(newInApp, oldInApp)
    }

    fun setWindowStatusBarColor(color: Int) {
        val window = activity?.window
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status cleared for
        // statusBarColor to take effect. Older APIs and a detached fragment are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
        }
    }

    fun applyStatusBarColor(color: Int?) {
        // Treats the argument as a resource id and does nothing when it is null or the fragment
        // has no activity.
        color?.let { colorRes ->
            activity?.let { setWindowStatusBarColor(ContextCompat.getColor(it, colorRes)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu would not be called for this fragment.
        if (menuResId != 0) setHasOptionsMenu(true)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
        if (menuResId != 0) inflater.inflate(menuResId, menu) else Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutResId, container, false)
        // A new subscription is made for each view, because onDestroyView clears the previous one.
        addDisposable(
            actions
                .debounceTakeFirst()
                .withSchedulers()
                .subscribe({ it.invoke() }, Throwable::printStackTrace)
        )
        // Attached to each new view; onDestroyView resets the helper when the view goes away.
        permissionHelper.attach(this, view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The container may already be empty after onDestroyView; clearing it again does no harm.
        disposables.clear()
    }

    override fun onDestroyView() {
        // Subscriptions and the helper are released before super tears down the view they refer
        // to.
        disposables.clear()
        permissionHelper.reset()
        super.onDestroyView()
    }

}
