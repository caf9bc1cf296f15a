/*
 * Binds one thumbnail row. The image is loaded with Glide keyed by the file's modification time,
 * and setSelectedState swaps the frame background and shows the delete button only on the selected
 * row.
 */
package com.lordevio.ui.stopmo.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.setInvisible
import app.util.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import photo.and.video.collage.R
import java.io.File

internal class PreviewHolder(
    private val rootView: View,
    private val onItemClick: ((position: Int, item: File) -> Unit)?
) : RecyclerView.ViewHolder(rootView) {
    private val image: ImageView = rootView.findViewById(R.id.image)
    private val deleteButton: ImageView = rootView.findViewById(R.id.delete)
    private val frame = rootView.findViewById<FrameLayout>(R.id.frame)
    /**
     * This is the last bound file, returned by getFile, and it is null until bind runs.
     */
    private var file: File? = null

    fun bind(file: File) {
        this.file = file
        Glide.with(image.context).load(file).signature(ObjectKey(file.lastModified())).into(image)
        deleteButton.setOnClickListener {
            // adapterPosition is read at click time, so the reported position follows moves that
            // did not rebind this row.
            onItemClick?.invoke(adapterPosition, file)
        }

    }

    fun getFile() = file

    fun getRootView() = rootView

    fun setSelectedState(selected: Boolean) {
        if (selected) {
            frame.setBackgroundResource(R.drawable.v2_item_stopmo_select)
            deleteButton.setVisible()
        } else {
            frame.setBackgroundResource(R.drawable.v2_item_stopmo_unselect)
            deleteButton.setInvisible()
        }
    }
}
