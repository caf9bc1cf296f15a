/*
 * Shows three plan options and an unlock button, keeps one option as the current choice, and
 * reports the matching InApp product when unlock is pressed. A click on an option goes through
 * onClick to selectItem, which toggles the old and new items and stores the new one in
 * checkedItem. notifyPurchase later maps checkedItem to a BillingSkus product. checkProduct dims
 * plans that are already owned and may move the selection.
 */
package com.lordevio.ui.subscription.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.dimView
import com.lordevio.ui.base.billing.BillingSkus
import com.lordevio.ui.base.billing.InApp
import kotlinx.android.synthetic.main.v2_layout_subscribe_group.view.*
import photo.and.video.collage.R

class SubscribeGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener
{
    var checkedItem: SubscribeItemView? = null
    var purchaseClickListener: ((InApp) -> Unit)? = null

    init {
        View.inflate(context, R.layout.v2_layout_subscribe_group, this)
        // Only the reference is set here and year is not toggled, so its checked look must already
        // come from its own state.
        checkedItem = year

        setButton(checkedItem)

        month?.setOnClickListener(this)
        year?.setOnClickListener(this)
        forever?.setOnClickListener(this)

        unlock.setOnClickListener { notifyPurchase() }
    }

    private fun notifyPurchase() {
        // If checkedItem is null or any other view, nothing is reported.
        when (checkedItem) {
            month -> purchaseClickListener?.invoke(BillingSkus.monthlySubs)
            year -> purchaseClickListener?.invoke(BillingSkus.yearlySubs)
            forever -> purchaseClickListener?.invoke(BillingSkus.defaultPro)
        }
    }

    private fun setButton(item: SubscribeItemView?) {
        item ?: return
        unlock.text = resources.getString(R.string.subscribe_pro_continue)
    }

    fun selectItem(v: SubscribeItemView?) {
        // The old item is unchecked before the new one is checked. A null v clears the current
        // choice.
        checkedItem?.toggle()
        v?.toggle()
        checkedItem = v
        setButton(v)
    }

    fun checkProduct(inApp: InApp) {
        when (inApp) {
            // An owned monthly plan is only dimmed. An owned yearly plan also moves the choice to
            // forever. Other products change nothing.
            BillingSkus.monthlySubs -> month?.dimView()
            BillingSkus.yearlySubs -> {
                year?.dimView()
                selectItem(forever)
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    fun setPrices(monthPrice: String, yearPrice: String, foreverPrice: String) {
        month?.setPriceText(monthPrice)
        year?.setPriceText(yearPrice, resources.getString(R.string.subscribe_free_week_trial, yearPrice))
        forever?.setPriceText(foreverPrice)
    }

    override fun onClick(v: View?) {
        val item = v as? SubscribeItemView
        // The equality check stops a second click on the chosen item from toggling it off.
        if (checkedItem != item) selectItem(item)
    }
}
