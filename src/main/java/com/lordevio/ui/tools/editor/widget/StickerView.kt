/*
 * An image overlay that loads its sticker with Glide, places itself from a StickerProperty and
 * shows horizontal mirroring as a negative scaleX. The flip lives in property.flipped and the
 * scale magnitude in the move fields. currentProperty keeps the two apart by writing abs(scaleX),
 * and a tap toggles the flip.
 */
package com.lordevio.ui.tools.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.tools.editor.EditorItemClickListener
import kotlin.math.abs

/**
 * Sticker overlay of the editor: shows the sticker image (an asset url). A tap flips it
 * horizontally.
 */
class StickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Propertable, EditorItemClickListener {

    var property: StickerProperty? = null
        set(value) {
            val old = field
            field = value
            if (value != null) {
                // The image is reloaded only when the sticker key changes, so re-applying the same
                // sticker just moves it.
                if (old?.key != value.key) {
                    Glide.with(context).load(value.key.url).into(this)
                }
                // Posting waits for the next frame, when the parent has a size that applyMove can
                // scale the fractional translation by. The flip follows because applyMove has just
                // written the stored magnitude into scaleX.
                post {
                    applyMove(value)
                    applyFlip(value)
                }
            }
        }

    override fun propertyId(): String? = property?.id

    override fun currentProperty(): MoveProperty<*>? = property?.also {
        readMove(it)
        // readMove takes the mirrored scale as it is; the flip is kept apart.
        it.scaleX = abs(it.scaleX)
    }

    override fun setProperty(property: MoveProperty<*>) {
        if (property is StickerProperty) this.property = property
    }

    override fun onItemClick(view: View) {
        val property = property ?: return
        property.flipped = !property.flipped
        applyFlip(property)
    }

    private fun applyFlip(property: StickerProperty) {
        // Keeps the current magnitude and sets only the sign. For example, a scaleX of 1.5 with
        // flipped set becomes -1.5.
        val scale = abs(scaleX)
        scaleX = if (property.flipped) -scale else scale
    }
}
