/*
 * Bottom panel of the collage editor: a horizontal option list plus one editor per option, whose
 * changes go to panelListener. Tapping an option tracks it and calls showOptionPanel, which hides
 * every editor and shows only the matching one. Background options also resend their editor's
 * current value. restore and showLayoutPanel open the panel through prepare and rebind done.
 */
package com.lordevio.ui.collage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.setGone
import app.util.setVisible
import com.lordevio.ui.base.analytics.Tracker
import com.lordevio.ui.collage.CollageCallback
import com.lordevio.ui.collage.adapter.OptionAdapter
import com.lordevio.ui.collage.enums.CollageOption
import com.lordevio.ui.tools.widget.bottom.AudioEditContainer
import kotlinx.android.synthetic.main.collage_bottom_panel.view.*
import photo.and.video.collage.R

internal class CollageBottomPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AudioEditContainer(context, attrs, defStyle) {
	/**
	 * Every callback goes through this nullable listener, so changes made before a listener is set
	 * reach no one.
	 */
	var panelListener: CollageCallback? = null

	var optionAdapter = OptionAdapter(context) {
		Tracker.tapCollageOption(it)
		showOptionPanel(it)
	}

	init {
		// Inflation must run first, because the synthetic view references used below resolve to
		// the inflated children.
		inflate(context, R.layout.collage_bottom_panel, this)
		setupOptionList()
		colorPicker.setColorListener { color ->
			panelListener?.onBackgroundChanged(color)
		}
		imageChooser.setImageListener { image ->
			Tracker.tapCollageImage(image)
			panelListener?.onBackgroundChanged(image)
		}
		gradientChooser.setGradientListener {
			Tracker.tapCollageGradient(it)
			panelListener?.onBackgroundChanged(it)
		}
		layoutChooser.layoutListener = { panelListener?.onGridSelected(it) }
		radiusSlider.cornerListener = { panelListener?.onRadiusChanged(it) }
		// The distance slider reuses the corner listener, but its values go to onDistanceChanged.
		distanceSlider.cornerListener = { panelListener?.onDistanceChanged(it) }
		back.setOnClickListener { close() }
		done.setOnClickListener { close() }
	}

	private fun setupOptionList() {
		optionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		optionList.adapter = optionAdapter
	}

	private fun showOptionPanel(option: CollageOption) {
		layoutChooser.setGone()
		colorPicker.setGone()
		imageChooser.setGone()
		gradientChooser.setGone()
		radiusSlider.setGone()
		distanceSlider.setGone()
		when (option) {
			// Resending the picker's current colour means that reopening this tab reapplies it as
			// the background without any further touch.
			CollageOption.COLOR -> {
				optionList.setVisible()
				colorPicker.setVisible()
				panelListener?.onBackgroundChanged(colorPicker.color)
			}
			CollageOption.IMAGE -> {
				optionList.setVisible()
				imageChooser.setVisible()
				panelListener?.onBackgroundChanged(imageChooser.image)
			}
			CollageOption.GRADIENT -> {
				optionList.setVisible()
				gradientChooser.setVisible()
				panelListener?.onBackgroundChanged(gradientChooser.gradient)
			}
			// The slider options send nothing when opened; their values reach the listener only
			// when the slider moves.
			CollageOption.ROUNDED_EDGES -> {
				optionList.setVisible()
				radiusSlider.setVisible()
			}
			CollageOption.DISTANCE -> {
				optionList.setVisible()
				distanceSlider.setVisible()
			}
		}
	}

	/**
	 * Sets the slider to the collage's current value without calling panelListener here.
	 */
	fun setRadiusCollage(round: Float) {
		radiusSlider.radius = round
	}

	fun setDistanceCollage(distance: Float) {
		distanceSlider.radius = distance
	}

	/** Shows the panel of the option selected in the list; done reports that option */
	fun restore() {
		val option = optionAdapter.selectedOption
		showOptionPanel(option)
		prepare()
		// Replaces the done listener set in init, so done now tracks the option before closing.
		done.setOnClickListener {
			Tracker.applyCollageOption(option)
			close()
		}
	}

	fun showLayoutPanel() {
		layoutChooser.setVisible()
		colorPicker.setGone()
		imageChooser.setGone()
		gradientChooser.setGone()
		radiusSlider.setGone()
		distanceSlider.setGone()
		// The option list is hidden too, leaving only the layout chooser visible. done is rebound
		// to a plain close, which drops the tracking that restore set.
		optionList.setGone()
		prepare()
		done.setOnClickListener { close() }
	}

	/** The collage has no filter panel of its own: the panel opens on the option chosen last. */
	fun showFilters() = restore()

	fun onRelease() {

	}
}
