/*
 * Compound tile made of a title, a subtitle and an inner checkbox that acts as one Checkable. The
 * checked state lives only in the inner checkbox, and the Checkable methods delegate to it. While
 * the tile is attached, tapping either text toggles the checkbox, and each change updates the text
 * highlighting and calls onCheckedListener. These listeners are removed on detach, so changes made
 * while detached, including the initial state from XML, are not reported.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import photo.and.video.collage.R

class CollageTileCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr),
    CompoundButton.OnCheckedChangeListener, Checkable {

    /**
     * Receives the new state after the text highlighting has been updated.
     */
    var onCheckedListener: ((checked: Boolean) -> Unit)? = null

    /**
     * Inflation must come first, because the attribute and selection steps look up the inflated
     * children.
     */
    init {
        inflateLayout()
        applyAttributes(context, attrs, defStyleAttr)
        updateSelectionState()
    }

    private fun inflateLayout() {
        inflate(context, R.layout.collage_tile_layout, this)
    }

    /**
     * Without an AttributeSet nothing is read and the children keep their layout defaults. When
     * checked or enabled is missing it defaults to false or true, and a text is replaced only when
     * its attribute is present.
     */
    private fun applyAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int = 0
    ) {
        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CollageTileCheckbox,
                defStyleAttr,
                defStyleRes
            )
            try {
                val title = array.getString(R.styleable.CollageTileCheckbox_tileTitle)
                val subTitle = array.getString(R.styleable.CollageTileCheckbox_tileSubtitle)
                val checked = array.getBoolean(R.styleable.CollageTileCheckbox_android_checked, false)
                val enabled = array.getBoolean(R.styleable.CollageTileCheckbox_android_enabled, true)
                if (title != null) {
                    findViewById<TextView>(R.id.title).text = title
                }
                if (subTitle != null) {
                    findViewById<TextView>(R.id.subtitle).text = subTitle
                }
                findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = checked
                isEnabled = enabled
            } finally {
                array.recycle()
            }
        }
    }

    private fun attachListeners() {
        findViewById<TextView>(R.id.title).setOnClickListener { findViewById<AppCompatCheckBox>(R.id.checkbox).toggle() }
        findViewById<TextView>(R.id.subtitle).setOnClickListener { findViewById<AppCompatCheckBox>(R.id.checkbox).toggle() }
        findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener(this)
    }

    private fun detachListeners() {
        findViewById<TextView>(R.id.title).setOnClickListener(null)
        findViewById<TextView>(R.id.subtitle).setOnClickListener(null)
        findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
    }

    /**
     * The title is selected when checked and the subtitle when unchecked, so exactly one of them
     * is highlighted.
     */
    private fun updateSelectionState() {
        val checked = findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
        findViewById<TextView>(R.id.title).isSelected = checked
        findViewById<TextView>(R.id.subtitle).isSelected = !checked
    }

    override fun setChecked(checked: Boolean) {
        findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = checked
    }

    override fun isChecked(): Boolean {
        return findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
    }

    override fun toggle() {
        findViewById<AppCompatCheckBox>(R.id.checkbox).toggle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachListeners()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateSelectionState()
        onCheckedListener?.invoke(isChecked)
    }

    /**
     * Passes the state to direct children only, so the texts and the checkbox share the tile's
     * enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }
}
