/*
 * Pages full-size frame images, with one inflated ImageView per file. setFiles swaps the list, and
 * because getItemPosition always answers POSITION_NONE, the pager drops and rebuilds every page,
 * so each position reloads its current file. Glide keys images by file modification time, so a
 * file rewritten at the same path is loaded anew.
 */
package com.lordevio.ui.stopmo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.util.VideoMetadata
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import photo.and.video.collage.R
import java.io.File

class FramePagerAdapter(
    private val context: Context,
    private val initialFiles: List<File>
) : PagerAdapter() {

    fun setFiles(value: List<File>) {
        files = value
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var files = initialFiles

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val file = files[position]

        val rotation = VideoMetadata.getExifRotation(file.path)

        val imageView = inflater.inflate(
            R.layout.fragment_stopmotion_gallery_item_for_pager,
            container, false
        ) as ImageView
        // An EXIF rotation of 90 or 270 marks a sideways image, which is center-cropped; other
        // images keep the layout's scale type.
        if (rotation == 90 || rotation == 270) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        Glide.with(context).load(file).signature(ObjectKey(file.lastModified())).into(imageView)

        container.addView(imageView, 0)
        // The view itself is the page key: isViewFromObject compares by equality and destroyItem
        // removes it.
        return imageView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
