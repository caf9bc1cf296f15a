/*
 * Hosts a row of tool icons inflated from a layout and tracks which one is selected, reporting
 * each new choice to selectedListener as the view id. Clicks on the icons listed in toolViews go
 * through onClick into setSelected, which is also the only path used by init and by state restore.
 * The selected id survives recreation through SavedState, and on restore it is matched against
 * toolViews to pick the same icon again.
 */
package com.lordevio.ui.tools.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.CollageConfig
import photo.and.video.collage.R

class ToolsPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Receives the id of the chosen icon; it is still null while init runs, so the default filters
     * selection is never reported.
     */
    var selectedListener: ((Int) -> Unit)? = null
    /**
     * Its id is what onSaveInstanceState stores, with 0 written when nothing is selected.
     */
    private var selectedView: ImageView? = null
    private var toolViews: Array<ImageView>? = null

    init {
        View.inflate(context, R.layout.v2_layout_tools_panel, this)
        // This runs before toolViews is assigned, which is fine because setSelected only touches
        // selectedView and the listener.
        setSelected(findViewById(R.id.filters))
        // The tool order depends on the configured mode
        toolViews = if (CollageConfig.isMusicMode()) {
            arrayOf<ImageView>(
                findViewById(R.id.music),
                findViewById(R.id.record),
                findViewById(R.id.filters),
                findViewById(R.id.colorAdjustment),
                findViewById(R.id.text),
                findViewById(R.id.stickers),
                findViewById(R.id.frames)
            )
        } else {
            arrayOf<ImageView>(
                findViewById(R.id.filters),
                findViewById(R.id.colorAdjustment),
                findViewById(R.id.frames),
                findViewById(R.id.text),
                findViewById(R.id.stickers),
                findViewById(R.id.record),
                findViewById(R.id.music)
            )
        }
        // Only these seven views get this click listener, so the ImageView cast in onClick holds
        // for every click routed here.
        toolViews?.forEach {
            it.setOnClickListener(this)
        }
    }


    private fun setSelected(view: ImageView?) {
        selectedView = view
        // The callback fires on every call, including repeat picks of the already selected icon.
        view?.let { selectedListener?.invoke(it.id) }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            setSelected(view as ImageView)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state of any other type is passed through untouched and the current selection is kept.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val views = toolViews
        if (views != null) {
            // If selectedId is 0 or matches none of the tool views, no setSelected call happens
            // and the selection from init stays.
            for (view in views) {
                if (view.id == state.selectedId) {
                    setSelected(view)
                }
            }
        }
        // The base class must get the wrapped superState, not the SavedState itself.
        super.onRestoreInstanceState(state.superState)
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()!!).also {
            it.selectedId = selectedView?.id ?: 0
        }
    }

    class SavedState : BaseSavedState {
        var selectedId: Int = 0

        constructor(superState: Parcelable) : super(superState)


        /**
         * Reads in the same order writeToParcel writes: base state first, then selectedId.
         */
        constructor(parcel: Parcel) : super(parcel) {
            selectedId = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(selectedId)
        }

        companion object {
            /**
             * Exposes CREATOR as a static field, which is where the Parcelable machinery looks for
             * it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }

        }


    }
}
