/*
 * Builds button text with the current price appended and styled: text "Remove" and price label
 * "1.99" give "Remove 1.99", with the price part in Roboto bold and the given colour.
 */
package com.lordevio.ui.dialog.watermark

import androidx.annotation.ColorRes

import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp

import app.util.TextStyleUtils

import photo.and.video.collage.R

object WatermarkPriceFormatter {

    fun formatPrice(text: CharSequence, inApp: InApp, @ColorRes color: Int = R.color.purchase_btn_price): CharSequence {
        val price = App.getBilling().getPriceLabel(inApp)
        return if (price.isNotBlank()) {
            val text = TextStyleUtils.applyFont("$text $price", price, R.font.roboto_bold)
            TextStyleUtils.applyColor(text, price, color)
        } else {
            // A blank price label leaves the text unchanged and unstyled.
            text
        }
    }
}
