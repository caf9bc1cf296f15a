/*
 * A collage cell that inflates collage_block_layout and ties its image, play and close children to
 * a CellModel. Setting the model rebinds the image, the click handlers and button visibility.
 * Toggling editing updates the image's editing state and the buttons. Placement comes from the
 * model's bound through the inherited setBound and setBoundAnimate, and both listeners receive the
 * current model.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.util.AttributeSet
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.gallery.model.MediaType
import kotlinx.android.synthetic.main.collage_block_layout.view.*
import photo.and.video.collage.R

class CollageCellView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatedBoundsLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment reruns bindButtons, because the click handlers capture the item as it was
     * when they were bound.
     */
    var model: CellModel? = null
        set(value) {
            field = value
            updateImage()
            bindButtons()
            updateButtons()
        }
    var playListener: ((CellModel) -> Unit)? = null
    var closeListener: ((CellModel) -> Unit)? = null

    /**
     * Changing editing does not rebind the click handlers; it only updates the image and button
     * visibility.
     */
    var editing: Boolean = false
        set(value) {
            field = value
            updateEditing()
            updateButtons()
        }

    /**
     * Runs with model null and editing false, so both buttons start hidden.
     */
    init {
        inflate(context, R.layout.collage_block_layout, this)

        updateImage()
        bindButtons()
        updateButtons()
        updateEditing()
    }

    private fun updateImage() {
        image.setModel(model)
    }

    private fun updateEditing() {
        image.setEditing(editing)
    }

    private fun bindButtons() {
        val item = model?.item

        play.setOnClickListener {
            // The check uses the item captured at bind time, while the listener receives the model
            // current at click time. model!! depends on the model still being set.
            if (item?.type != MediaType.Video) return@setOnClickListener
            playListener?.invoke(model!!)
        }
        close.setOnClickListener {
            if (item == null) return@setOnClickListener
            closeListener?.invoke(model!!)
        }
    }

    /**
     * No item hides both buttons. While editing, only close shows. Otherwise play shows only for
     * video items.
     */
    private fun updateButtons() {
        val item = model?.item
        if (item == null) {
            close.setGone()
            play.setGone()
        } else {
            if (editing) {
                close.setVisible()
                play.setGone()
            } else {
                close.setGone()
                if (item.type == MediaType.Video) {
                    play.setVisible()
                } else {
                    play.setGone()
                }
            }
        }
    }

    /**
     * The trailing Unit keeps the return type Unit when model is null.
     */
    fun animateToModelBound() = model?.let {
        it.bound.let {
            setBoundAnimate(it)
        }
    } ?: Unit

    /**
     * Same as animateToModelBound, but applies the model's bound immediately without animating.
     */
    fun applyModelBound() = model?.let {
        it.bound.let {
            setBound(it)
        }
    } ?: Unit

    /**
     * Forwards the radius to the image child.
     */
    fun setCornerRadius(radius: Float) {
        image.cornerRadius = radius
    }
}
