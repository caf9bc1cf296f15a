/*
 * A purchase bar for a filter pack with a pro button and an unlock button, switched between a
 * locked and an unlocked look by bindPack. Taps are reported through purchaseClickListener as a
 * sku: the default pro sku from the pro button, or the pack's own sku from unlock while locked.
 * The unlocked look rewrites the layout constraints, so a copy of the inflated constraints is kept
 * and re-applied on each locked bind.
 */
package com.lordevio.ui.store.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.util.setClickAction
import app.util.setGone
import app.util.setVisible
import com.lordevio.core.items.FilterPack
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import kotlinx.android.synthetic.main.layout_pack_purchase.view.*
import photo.and.video.collage.R

class PackPurchasesView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * While unset, taps on either button do nothing.
     */
    var purchaseClickListener: ((sku: String) -> Unit)? = null

    // The layout's own constraints, put back when a locked pack follows an unlocked one.
    private val lockedConstraints = ConstraintSet()

    init {
        View.inflate(context, R.layout.layout_pack_purchase, this)
        // Must follow the inflate, because purchasesLayout only exists once the layout is
        // inflated.
        lockedConstraints.clone(purchasesLayout)
        pro.setClickAction { purchaseClickListener?.invoke(BillingSkus.defaultPro.selectSku()) }
    }

    @SuppressLint("StringFormatInvalid")
    private fun setBuyTextButton(pack: FilterPack) {
        // The let block returns Unit, which is never null, so the run fallback only runs when the
        // price label is blank and the button then shows the text without a price.
        App.purchaseManager.getPriceLabel(pack.inApp.selectSku())
                .takeIf { it.isNotBlank() }?.let {
                    unlock.text = resources.getString(R.string.store_buy_button, it)
                } ?: run {
            unlock.setText(R.string.store_buy_button_empty)
        }
    }

    fun hideUnlockButton() {
        unlock.setGone()
        // A later locked bind re-applies these constraints, visibility included.
        lockedConstraints.setVisibility(R.id.unlock, View.GONE)
    }

    fun alignUnlockButton() {
        // Starts from the current constraints rather than the locked copy, and pins unlock's end
        // to the parent's end with the normal margin.
        val constraintSet = ConstraintSet()
        constraintSet.clone(purchasesLayout)
        constraintSet.connect(R.id.unlock, ConstraintSet.END, R.id.purchasesLayout, ConstraintSet.END, resources.getDimension(R.dimen.normal).toInt())
        constraintSet.applyTo(purchasesLayout)
    }

    fun bindPack(pack: FilterPack, locked: Boolean) {
        // buttons
        if (locked) {
            // Undoes an earlier unlocked bind: pro shows again and unlock gets its own anchors.
            pro.setVisible()
            lockedConstraints.applyTo(purchasesLayout)
            setBuyTextButton(pack)
            unlock.setBackgroundResource(R.drawable.v2_button_white_shape)
            unlock.setTextColor(ContextCompat.getColor(context, R.color.main_back))
            unlock.setClickAction { purchaseClickListener?.invoke(pack.inApp.selectSku()) }
        } else {
            // Setting the text directly here means no price lookup happens for an unlocked pack.
            unlock.setText(R.string.store_unlocked)
            pro.setGone()
            alignUnlockButton()
            unlock.setBackgroundResource(R.drawable.btn_inapp_shape_unlocked)
            unlock.setTextColor(Color.WHITE)
            // Clears the listener so taps on the unlocked button do nothing.
            unlock.setOnClickListener(null)
        }
    }
}
