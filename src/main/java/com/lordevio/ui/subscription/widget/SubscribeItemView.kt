/*
 * A checkable card that shows a title, a price and an optional extra line, with a radio image that
 * mirrors its state. The starting state and the title are read from XML attributes during init.
 * setItemChecked stores the private flag and then calls setChecked, which updates only the radio
 * image and isSelected. toggle uses this path so that both the value and the look change.
 */
package com.lordevio.ui.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import com.lordevio.ui.base.util.dimenInt
import kotlinx.android.synthetic.main.v2_layout_subscribe_item.view.*
import photo.and.video.collage.R

class SubscribeItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Without XML attributes the item stays unchecked and keeps the layout's default title.
        attrs ?: return
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SubscribeItemView, defStyleAttr, defStyleRes
        ).apply {
            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                setItemChecked(getBoolean(R.styleable.SubscribeItemView_checked, false))
                val showSelector = getBoolean(R.styleable.SubscribeItemView_showSelector, false)
                title.text = getString(R.styleable.SubscribeItemView_title).orEmpty()
            } finally {
                recycle()
            }
        }
    }

    private fun setItemChecked(itemChecked: Boolean) {
        checked = itemChecked
        setChecked(itemChecked)
    }

    fun setPriceText(priceText: String, additionalText: String = "") {
        price?.text = priceText.removeSuffix("\u00a0.")
        // Empty extra text clears the line, so text from an earlier call does not remain.
        if (additionalText.isNotEmpty()) additional?.text = additionalText
        else additional?.text = ""
    }

    init {
        View.inflate(context, R.layout.v2_layout_subscribe_item, this)
        // Attributes are applied after inflation because they write into inflated children such as
        // title.
        applyAttributes(context, attrs, defStyleAttr, 0)

        val padding = context.dimenInt(R.dimen.medium)
        setPadding(padding, padding, padding, padding)

        setBackgroundResource(R.drawable.store_subscription_item)
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        if (checked) imgRadio?.setImageResource(R.drawable.ic_subscribe_select)
        else imgRadio?.setImageResource(R.drawable.ic_subscribe_unselect)
        // isSelected passes the state on to the view's selected drawable state.
        isSelected = checked
    }

    override fun toggle() {
        setItemChecked(!checked)
    }
}
