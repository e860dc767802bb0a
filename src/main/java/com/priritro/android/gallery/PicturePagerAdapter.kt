/*
 * Builds one page per file from the given layout, loads each picture into its picture view, and
 * removes the pages the pager discards.
 */
package com.priritro.android.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.priritro.android.R
import com.priritro.android.helpers.ImageLoader
import com.priritro.android.models.File
import com.priritro.android.data.image.ImageService

/** The event's pictures as pages of the given layout; a tap on one goes to the listener. */
open class PicturePagerAdapter(private val files: List<File>?, private val listener: View.OnClickListener?, private val layout: Int) : PagerAdapter() {

    /**
     * A null file list counts as no pages.
     */
    override fun getCount() = files?.size ?: 0

    /**
     * The page view itself is the key object that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(layout, container, false)
        val image = view.findViewById<ImageView>(R.id.picture)
        // Each picture is requested from its file id at 800 by 600 and cropped to fill the view.
        ImageLoader.with(container.context).load(ImageService.getUrlFromDimensions(files!![position].id.toString(), 800, 600))
            .placeholder(R.drawable.img_placeholder_event).centerCrop().into(image)
        image.setOnClickListener(listener)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
