/*
 * Hosts the text and sticker overlays of the editor, and each child is treated as a Propertable.
 * setProperties reconciles the children with a list of properties: views whose id matches are
 * reused, unmatched views are dropped and new properties get fresh centered views. Each added view
 * gets a DragTouchListener that reports back through onRemoveRequested and onChangeRequested.
 * Those either drop an orphan view or hand its property to the external listeners.
 * updateVisibility shows or hides children for a playback time, and refreshPreviews renders each
 * child into PreviewCache keyed by property id.
 */
package com.lordevio.ui.tools.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.view.ext.children
import app.util.animateGone
import app.util.getScreenRect
import app.util.toggleVisibility
import app.util.withView
import com.lordevio.ui.edit.player.property.MoveProperty
import com.lordevio.ui.edit.player.property.Property
import com.lordevio.ui.edit.player.property.StickerProperty
import com.lordevio.ui.edit.player.property.TextProperty
import com.lordevio.ui.tools.editor.widget.Propertable
import com.lordevio.ui.tools.editor.widget.StickerView
import com.lordevio.ui.tools.editor.widget.TextView
import photo.and.video.collage.R

class EditorView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewRemoveListener, ViewChangeListener {

    var deleteButton: View? = null
    var deleteBackground: View? = null
    var onItemClickListener: EditorItemClickListener? = null

    var onRemoveListener: ((Property<*>) -> Unit)? = null
    var onChangeListener: ((Property<*>) -> Unit)? = null

    private fun addCentered(view: View) {

        // Text views are inflated with no parent and so carry no layout params, while stickers are
        // inflated against this layout and already have RelativeLayout params.
        val params: LayoutParams = if (view is TextView) {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        } else view.layoutParams as LayoutParams

        params.addRule(CENTER_IN_PARENT, TRUE)

        addView(view, params)
    }

    /**
     * Stickers pass themselves as the click listener, and text passes null, which falls back to
     * onItemClickListener.
     */
    private fun createTouchListener(view: View, listener: EditorItemClickListener?) =
            DragTouchListener(context, this, view, deleteButton, deleteBackground, true, this,
                    listener ?: onItemClickListener, this)

    private fun findViewByProperty(property: MoveProperty<*>): View? {
        // Matching is by property id, and the first child with that id is returned.
        return children.firstOrNull { it is Propertable && it.propertyId() == property.id }
    }

    private fun createView(type: ViewType): View = when (type) {

        ViewType.TEXT -> View.inflate(context, R.layout.v2_layout_editor_text, null)
        ViewType.IMAGE -> LayoutInflater.from(context).inflate(R.layout.v2_layout_editor_sticker_wrapper, this, false)
        else -> throw IllegalArgumentException()
    }

    private fun cachePreviews(rootView: View?) {

        // The cache is cleared first, so previews of properties that are no longer shown do not
        // linger.
        PreviewCache.clear()

        children.forEach { view ->

            val property = (view as Propertable).currentProperty()
            if (property != null) {

                // The bitmap has the root's size so that every preview shares one coordinate
                // space. Without a root it takes this view's size and stays blank.
                val bitmap = Bitmap.createBitmap(rootView?.width
                        ?: width, rootView?.height
                        ?: height, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                canvas.scale(1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                if (rootView != null) {
                    val viewRect = RectF(getScreenRect(view))
                    val relativeContainer = RectF(getScreenRect(rootView))
                    // The offset is the child's screen position relative to the root. For example,
                    // a child at (300, 500) inside a root at (0, 200) is drawn at (300, 300).
                    canvas.withView(viewRect.left - relativeContainer.left, viewRect.top - relativeContainer.top, view) {
                        view.draw(canvas)
                    }
                }

                PreviewCache.put(property.id, bitmap)
            }
        }
    }

    override fun onRemoveRequested(view: View) {

        val property = (view as Propertable).currentProperty()

        // A view without a property is removed directly. Otherwise removal is left to
        // onRemoveListener.
        if (property == null) {

            removeView(view)

        } else {
            onRemoveListener?.invoke(property)
        }
    }

    override fun onChangeRequested(view: View) {

        val property = (view as Propertable).currentProperty()
        if (property == null) {

            removeView(view)

        } else {
            onChangeListener?.invoke(property)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addSticker(stickerProperty: StickerProperty) {

        val stickerView = createView(ViewType.IMAGE) as StickerView
        stickerView.property = stickerProperty
        // The sticker view itself receives item clicks.
        stickerView.setOnTouchListener(createTouchListener(stickerView, stickerView))

        addCentered(stickerView)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addText(textProperty: TextProperty) {

        val textView = createView(ViewType.TEXT) as TextView
        textView.property = textProperty
        textView.setOnTouchListener(createTouchListener(textView, null))

        addCentered(textView)
    }

    fun updateVisibility(time: Float) {
        children.forEach { view ->

            val property = (view as Propertable).currentProperty()

            // Children without a property are hidden.
            val visible = property?.isVisibleAt(time) ?: false
            view.toggleVisibility(visible)

        }
    }

    fun refreshPreviews(rootView: View?) {

        // With no children the cache is not cleared, so earlier previews remain.
        if (childCount > 0) {

            syncStickerProperties()

            cachePreviews(rootView)
        }
    }

    fun syncStickerProperties() {
        children.forEach { view ->
            if (view is StickerView) {
                val property = view.property
            }
        }
    }

    fun setProperties(properties: List<MoveProperty<*>>) {

        val views = arrayListOf<View>()
        val newProperties = arrayListOf<MoveProperty<*>>()

        properties.forEach { property ->

            val view = findViewByProperty(property)
            if (view != null) {

                (view as Propertable).setProperty(property)

                // Views that are fully transparent are animated to gone rather than kept visible.
                if (view.alpha == 0f)
                    view.animateGone()

                views.add(view)

            } else {
                newProperties.add(property)
            }
        }

        // A copy is iterated because removeView changes the live child list. Any child not matched
        // above is removed, including one whose id is now missing.
        children.toList().forEach {
            if (!views.contains(it))
                removeView(it)
        }

        // Only TextProperty and StickerProperty get new views, and other MoveProperty types are
        // skipped.
        newProperties.forEach { property ->

            when (property) {
                is TextProperty -> addText(property)
                is StickerProperty -> addSticker(property)
            }
        }
    }
}
