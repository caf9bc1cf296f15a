/*
 * Draws a small grid thumbnail: a rounded background filling bound, then a rounded rectangle for
 * each cell from GridPreviewLayout, each inset by cellInset. Colors follow the selected state, and
 * setSelected redraws so a change shows at once. Colors and sizes come from the GridPreviewView
 * styleable attributes, with the defaults declared below used when an attribute is absent.
 */
package com.lordevio.ui.collage.widget.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.lordevio.ui.base.util.dpToPx
import photo.and.video.collage.R

class GridPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridPreviewLayout(context, attrs, defStyleAttr) {

    @ColorInt
    private var selectedColor: Int = Color.WHITE

    @ColorInt
    private var unselectedColor: Int = Color.WHITE

    @ColorInt
    private var shapeSelectedColor: Int = Color.BLACK

    @ColorInt
    private var shapeColor: Int = Color.BLACK

    private var backPaint: Paint
    private var shapePaint: Paint

    /**
     * These defaults are in dp converted to pixels, and XML dimensions replace them.
     */
    private var cornerRadius: Float = dpToPx(16f)
    private var shapeRadius: Float = dpToPx(2f)
    private var cellSpacing: Float = dpToPx(4f)
    private var cellInset: Float = dpToPx(4f)

    init {
        // Attributes are read before the paints are built, so the shape paint starts with the
        // configured selected color.
        applyAttributes(context, attrs, defStyleAttr)
        backPaint = initBackPaint()
        shapePaint = initShapePaint()
    }


    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With no XML attributes, every default stays.
        if (attrs == null) return
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.GridPreviewView,
            defStyleAttr,
            0
        ).apply {
            try {
                selectedColor = getColor(R.styleable.GridPreviewView_gridSelectedColor, selectedColor)
                unselectedColor = getColor(R.styleable.GridPreviewView_gridUnselectedColor, unselectedColor)
                shapeSelectedColor = getColor(R.styleable.GridPreviewView_gridShapeSelectedColor, shapeSelectedColor)
                shapeColor = getColor(R.styleable.GridPreviewView_gridShapeColor, shapeColor)
                cornerRadius = getDimension(R.styleable.GridPreviewView_gridCornerRadius, cornerRadius)
                shapeRadius = getDimension(R.styleable.GridPreviewView_gridShapeRadius, shapeRadius)
                cellSpacing = getDimension(R.styleable.GridPreviewView_gridCellSpacing, cellSpacing)
                cellInset = getDimension(R.styleable.GridPreviewView_gridCellInset, cellInset)
            } finally {
                // The typed array is recycled even if a lookup throws.
                recycle()
            }
        }

    }

    private fun initBackPaint(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.style = Paint.Style.FILL
        p.color = Color.GRAY
        return p
    }

    private fun initShapePaint(): Paint {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.style = Paint.Style.FILL
        p.color = shapeSelectedColor
        return p
    }

    override fun mapCell(dest: RectF, src: RectF) {
        super.mapCell(dest, src)
        // Shrinks each cell on every side. For example, at density 2 the default 4 dp inset is 8
        // pixels, so a 40-pixel cell becomes 24 pixels wide.
        dest.inset(cellInset, cellInset)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Colors are set on every draw because the paints' initial colors do not track isSelected.
        if (isSelected) backPaint.color = selectedColor
        else backPaint.color = unselectedColor
        canvas.drawRoundRect(bound, cornerRadius, cornerRadius, backPaint)

        cells?.forEach {
            if (isSelected) shapePaint.color = shapeSelectedColor
            else shapePaint.color = shapeColor
            canvas.drawRoundRect(it, shapeRadius, shapeRadius, shapePaint)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
