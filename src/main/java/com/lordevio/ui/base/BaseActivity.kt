/*
 * Base activity that hosts fragments in the R.id.frame container, shows dialogs, sets up the
 * support action bar and passes billing callbacks on. In onCreate it injects dependencies and
 * connects purchaseClient with this activity as the callback. It also subscribes the posted-action
 * stream and registers a back stack listener. The subscription is kept in disposables until
 * onDestroy.
 */
package com.lordevio.ui.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.util.debounceTakeFirst
import app.util.withSchedulers
import com.lordevio.ui.App
import com.lordevio.ui.ads.AdController
import com.lordevio.ui.base.billing.BillingCallback
import com.lordevio.ui.base.billing.BillingManager
import com.lordevio.ui.base.billing.InApp
import com.lordevio.ui.stopmo.StopMotionFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import photo.and.video.collage.R

abstract class BaseActivity : AppCompatActivity(), BillingCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Lateinit and read in onCreate right after App.component.inject(this), so the injection must
     * set it or connect throws.
     */
    lateinit var purchaseClient: BillingManager
    /**
     * Target for the billing callbacks below; while it is null those events are dropped.
     */
    private var listener: BillingCallback? = null
    /**
     * Hot subject: actions posted before onCreate subscribes, or after onDestroy disposes, reach
     * no subscriber and are lost.
     */
    private val pendingActions = PublishSubject.create<() -> Unit>()
    private val disposables = CompositeDisposable()

    /**
     * Swaps the container's fragment without adding a back stack entry. The tag defaults to the
     * fragment's class name.
     */
    fun replace(fragment: Fragment, tag: String? = null) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, fragment, tag ?: fragment.javaClass.name)
            .commit()
    }

    /**
     * Names the back stack entry after the class so popBackStackTo can return to it.
     * StopMotionFragment commits with state loss allowed, so it does not throw after state is
     * saved.
     */
    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .apply {
                if (fragment is StopMotionFragment) commitAllowingStateLoss()
                else commit()
            }
    }

    fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.frame)

    fun setPurchaseListener(listener: BillingCallback?) {
        this.listener = listener
    }

    fun showDialog(dialog: DialogFragment, fragment: Fragment?) {
        // Uses the fragment's child manager when a fragment is given, otherwise the activity's
        // own.
        val manager = fragment?.childFragmentManager ?: supportFragmentManager
        val fragmentTag = dialog.javaClass.name
        val previous = manager.findFragmentByTag(fragmentTag)
        // An earlier dialog of the same class is removed first, so this path never stacks two
        // under one tag.
        if (previous != null) {
            manager.beginTransaction().remove(previous).commit()
        }
        dialog.show(manager, fragmentTag)
    }

    fun applyFragmentActionBar(fragment: BaseFragment) {
        // Fragments that keep the current action bar skip toolbar setup entirely.
        if (fragment.keepsActionBar()) return

        setSupportActionBar(fragment.findToolbar())
        supportActionBar?.run {
            if (fragment.shouldShowBackButton()) setDisplayHomeAsUpEnabled(true)
            if (fragment.toolbarTitle != null) setTitle(fragment.toolbarTitle)
        }
    }

    fun popFragment() {
        supportFragmentManager.popBackStack()
    }

    fun popBackStackAll() {
        // A null name with INCLUSIVE pops every entry on the back stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun popBackStackTo(className: String) {
        // Flag 0 pops the entries above the one named className and leaves it on top.
        supportFragmentManager.popBackStack(className, 0)
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun postAction(action: () -> Unit) {
        pendingActions.onNext(action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        for (childFragment in fragments) {
            // Only top-level fragments that are both added and visible get the result; nested
            // fragments get nothing from here.
            if (childFragment.isAdded && childFragment.isVisible) {
                childFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        purchaseClient.connect(this, this)
        // Posted actions pass through debounceTakeFirst and withSchedulers, then ActionRunner runs
        // them, and ErrorPrinter prints any error.
        addDisposable(pendingActions
            .debounceTakeFirst()
            .withSchedulers()
            .subscribe(ActionRunner.instance, ErrorPrinter.instance))

        // Notify about the fragment shown in the container after each back stack change
        supportFragmentManager.addOnBackStackChangedListener {
            // Skipped when the container holds no fragment.
            supportFragmentManager.findFragmentById(R.id.frame)?.let {
                onFragmentAttached(it)
            }
        }
    }

    override fun onDestroy() {
        // Disposed before super. Any disposable added after this point is disposed immediately.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Ads are paused and resumed in step with this activity.
        AdController.getController().onPause(this)
    }

    override fun onResume() {
        super.onResume()
        AdController.getController().onResume(this)
    }

    /**
     * Hook for subclasses, called by the back stack listener with the container's current
     * fragment.
     */
    open fun onFragmentAttached(fragment: Fragment) {
    }

    fun launchPurchase(inApp: InApp, oldInApp: InApp?) {
        purchaseClient.launchPurchase(this, inApp, oldInApp)
    }

    fun launchSubscription(sku: String, oldSku: String?) {
        purchaseClient.launchBillingFlow(this, sku, oldSku)
    }

    /**
     * Each callback forwards to listener, and the Elvis gives Unit when none is set.
     */
    override fun onPurchaseError() = listener?.onPurchaseError() ?: Unit

    override fun onPurchaseSuccess(sku: String) = listener?.onPurchaseSuccess(sku) ?: Unit

    override fun onPurchaseCanceled() = listener?.onPurchaseCanceled() ?: Unit

    override fun onSkuDetailsLoaded() = listener?.onSkuDetailsLoaded() ?: Unit
}
