/*
 * Offers three quality options and passes the chosen one to the target fragment through
 * QualityListener, then closes. show attaches that fragment as target and displays the dialog in
 * its activity's fragment manager. The close button dismisses without choosing anything.
 */
package com.lordevio.ui.dialog.quality

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lordevio.core.ffmpeg.entity.Quality
import com.lordevio.ui.dialog.BaseDialog
import kotlinx.android.synthetic.main.v2_quality_dialog_fragment.*
import photo.and.video.collage.R

class QualityDialog : BaseDialog(), View.OnClickListener {

    /**
     * Null when there is no target fragment or it does not implement QualityListener, and then a
     * choice is dropped without notice.
     */
    fun getListener() = targetFragment as? QualityListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        high.setOnClickListener(this)
        medium.setOnClickListener(this)
        low.setOnClickListener(this)
        close.setOnClickListener { dismiss() }
    }

    override fun onClick(view: View?) {
        // The clicked view is compared with the three option views; any other view selects nothing
        // but still dismisses.
        when (view) {
            high -> getListener()?.onQualitySelected(Quality.HIGH)
            medium -> getListener()?.onQualitySelected(Quality.MEDIUM)
            low -> getListener()?.onQualitySelected(Quality.LOW)
        }
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.v2_quality_dialog_fragment, container)

    interface QualityListener {
        fun onQualitySelected(quality: Quality)
    }

    companion object {
        fun show(target: Fragment) {
            // Nothing is shown if the fragment is not attached to an activity.
            target.activity?.also {
                QualityDialog().apply {
                    setTargetFragment(target, 0)
                    show(it.supportFragmentManager, QualityDialog::class.java.name)
                }
            }
        }
    }
}
