/*
 * Lays out one cell view per CellModel over the grid from GridPreviewLayout. It keeps one shared
 * video player that moves into whichever cell asks to play. onCellsUpdated pairs cells with models
 * by index, copies each cell rect into its model's bound and moves the cell views there.
 * collageProcessingData and state read the same models, background and settings to export or save
 * the collage.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import app.view.ext.children
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.collage.CollageRenderer
import com.lordevio.ui.collage.getMinRectRadius
import com.lordevio.ui.collage.enums.BackgroundTexture
import com.lordevio.ui.collage.enums.CollageImage
import com.lordevio.ui.collage.processing.CollageItem
import com.lordevio.ui.collage.processing.CollageProcessingData
import com.lordevio.ui.collage.widget.touch.CellContainer
import com.lordevio.ui.collage.widget.touch.CellTouchListener
import com.lordevio.ui.collage.widget.models.CellModel
import com.lordevio.ui.collage.widget.state.CollageState
import kotlinx.android.synthetic.main.collage_view_layout.view.*
import photo.and.video.collage.R

class CollageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridPreviewLayout(context, attrs, defStyleAttr), CellContainer {

    /**
     * setCollageBackground does not use this setter. It changes the existing object's inner
     * background and applies it itself.
     */
    private var background = CollageBackground(Color.BLACK)
        set(value) {
            field = value
            applyBackground(value.background)
        }
    /**
     * Converts grid units to screen pixels based on the display width. Spacing and distance are
     * grid units multiplied by this value.
     */
    private val scale = CollageRenderer.scaleToGrid(context.displayWidth().toFloat())
    private var spacing = 0.25f * scale
    /**
     * While true, cell views jump to their bounds instead of animating. It is cleared after the
     * first pass with matching cells and set again when spacing changes.
     */
    private var layoutPending = true
    private var showCellBounds = false
    /**
     * Keyed by model id, so a model keeps its view when the list is reordered. addCellViews
     * creates views only for ids not already here.
     */
    private val cellViews = mutableMapOf<String, CollageCellView>()
    private val touchListener = CellTouchListener(this)

    /**
     * Only a list unequal to the current one triggers a new layout pass.
     */
    var models: List<CellModel>? = null
        set(value) {
            if (field != value) {
                field = value
                onCellsUpdated()
            }
        }
    val modelCount: Int
        get() = models?.size ?: 0


    var isEditing = false
        set(value) {
            field = value
            applyEditing()
        }

    var radius = 0f
        set(value) {
            field = value
            updateCornerRadius()
        }

    /**
     * Given in grid units. For example, 0.5 becomes 0.5 * scale pixels of spacing.
     */
    var distance = 0.25f
        set(value) {
            field = value
            setInternalDistance(value * scale)
        }

    var closeListener: ((CellModel) -> Unit)? = null
    var loop = true

    override fun getCellViews(): List<CollageCellView> {
        return children.filterIsInstance<CollageCellView>().toList()
    }

    /**
     * Swaps the two models by rebuilding the list, and the models setter then reruns the layout.
     * For example, swapping A and C in [A, B, C] gives [C, B, A]. If either model or the list is
     * null, the layout is only refreshed.
     */
    override fun swapCells(from: CellModel?, to: CellModel?) {
        val models = models
        if (models == null || from == null || to == null) {
            onCellsUpdated()
            return
        }
        val fromIndex = models.indexOf(from)
        val toIndex = models.indexOf(to)
        this.models = models.mapIndexed { index, model ->
            when (index) {
                fromIndex -> to
                toIndex -> from
                else -> model
            }
        }

    }

    private fun updatePlayerVisibility() {
        if (playerView.model != null) playerView.setVisible() else playerView.setGone()
    }

    /**
     * Multiplies the radius fraction by getMinRectRadius of the current cells, or by 0 when there
     * are no cells. A radius of 0 therefore gives square corners.
     */
    private val internalRadius: Float
        get() {
            return (cells?.getMinRectRadius() ?: 0f) * radius
        }

    init {
        // Property setters do not run for initial values, so the starting background is applied
        // here.
        applyBackground(background.background)
        inflate(context, R.layout.collage_view_layout, this)
        playerView.playingListener = { updatePlayerVisibility() }
    }

    private fun applyBackground(backgroundRef: Any?) {
        when (backgroundRef) {
            is Int -> setBackgroundColor(backgroundRef)
            is CollageImage -> setBackgroundResource(backgroundRef.drawableRes)
            is BackgroundTexture -> setBackground(backgroundRef.createDrawable())
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Playback is cleared first. The flag then goes to every cell view, and the touch listener is
     * attached only while editing.
     */
    private fun applyEditing() {
        playerView.clearModel()
        getCellViews().forEach { it.editing = isEditing }
        if (isEditing) setOnTouchListener(touchListener) else setOnTouchListener(null)
    }

    private fun addCellViews() {
        val models = models ?: return
        val radius = internalRadius
        models.forEachIndexed { _, model ->
            if (!cellViews.containsKey(model.id)) {
                val view = CollageCellView(context)
                view.setCornerRadius(radius)
                view.model = model
                cellViews[model.id] = view
                addView(view)
            }

        }
    }

    /**
     * Equal values are ignored. Otherwise the layout is marked pending, so cells are placed
     * without animation.
     */
    private fun setInternalDistance(value: Float) {
        if (spacing != value) {
            spacing = value
            layoutPending = true
            updateCells()
            invalidate()
        }
    }

    private fun updateCornerRadius() {
        val radius = internalRadius
        children.filterIsInstance<CollageCellView>().forEach { it.setCornerRadius(radius) }
        playerView.setCornerRadius(radius)
    }

    /**
     * After the base mapping, each cell is inset by the current spacing relative to paddingGrid.
     */
    override fun mapCell(dest: RectF, src: RectF) {
        super.mapCell(dest, src)
        CollageRenderer.insetBound(dest, paddingGrid, spacing)
    }

    override fun onCellsUpdated() {
        super.onCellsUpdated()
        playerView.clearModel()
        // Cells and models are matched by index, so nothing is laid out until both lists have the
        // same size.
        if (hasMatchingCells()) {
            addCellViews()
            cells!!.forEachIndexed { index, cell ->
                val model = models!![index]
                model.bound.set(cell)
                val cellView = cellViews[model.id]
                if (cellView != null) {
                    cellView.closeListener = closeListener

                    if (playerView.model == model) playerView.attachTo(cellView)
                    if (layoutPending) cellView.applyModelBound() else cellView.animateToModelBound()
                    cellView.editing = isEditing
                    // A play request moves the shared player into this cell, matches its corner
                    // radius and starts the chosen model.
                    cellView.playListener = {
                        playerView.attachTo(cellView)
                        playerView.setCornerRadius(internalRadius)
                        playerView.updateModel(it)
                    }
                }
            }
            // Raises the player within its current parent so it draws above its siblings.
            playerView.bringToFront()
            post { requestLayout() }
            layoutPending = false
        }
    }


    val collageBackground: CollageBackground
        get() = background

    val state: CollageState?
        get() = models?.let {
            CollageState(
                models = it,
                grid = grid,
                background = collageBackground,
                radius = radius,
                distance = distance,
                editing = isEditing,
                loop = loop
            )
        }

    fun hasMatchingCells(): Boolean {
        return cells != null && models != null && cells!!.size == models!!.size
    }

    /**
     * Scales each model bound from grid space to the 1440-pixel output. For example, if
     * paddingGrid is 720 wide, s is 2, so a bound spanning 0..360 becomes 0..720. An offset of
     * 10.6 becomes 21.2, which is truncated to 21. The radius is scaled, but spacing is passed as
     * the unscaled distance. models must be set before this is called.
     */
    fun collageProcessingData(): CollageProcessingData {
        val models = models!!
        val matrix = Matrix()
        // the collage is rendered at 1440x1440 px
        val s = 1440f / paddingGrid.width()
        matrix.setScale(s, s)
        return CollageProcessingData(
            rects = models.map { model ->
                val rect = RectF()
                matrix.mapRect(rect, model.bound)
                val sx = model.offsetX * s
                val sy = model.offsetY * s
                CollageItem(model.item, rect, model.scale, sx.toInt(), sy.toInt())
            },
            loop = loop,
            radius = internalRadius * s,
            spacing = distance,
            background = collageBackground,
            width = 1440,
            height = 1440
        )
    }

    fun releasePlayer() {
        playerView.releasePlayer()
    }

    fun pausePlayer() {
        playerView.stopPlayback()
    }

    fun startPlayer() {
        playerView.startPlayback()
    }

    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.YELLOW
        alpha = 120
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showCellBounds) {
            cells?.forEach {
                canvas.drawRect(it, highlightPaint)
            }
        }
    }

    fun removeCell(model: CellModel) {
        // Throws NoSuchElementException if no cell view holds this model's id.
        val cellView = getCellViews().first { it.model?.id == model.id }
        cellViews.remove(model.id)
        removeView(cellView)
    }

    /**
     * Accepts either a CollageBackground or a raw value and keeps only the inner background.
     * applyBackground throws for anything that is not a color Int, a CollageImage or a
     * BackgroundTexture.
     */
    fun setCollageBackground(backgroundRef: Any) {
        if (backgroundRef is CollageBackground) background.background = backgroundRef.background
        else background.background = backgroundRef
        applyBackground(background.background)
    }
}
