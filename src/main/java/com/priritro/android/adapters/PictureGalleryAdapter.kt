/*
 * Builds its pages through PicturePagerAdapter and adds the shared-element transition name only to
 * the page whose index equals the position given at construction. The transition from the event's
 * details then lands on that picture.
 */
package com.priritro.android.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.priritro.android.R
import com.priritro.android.event.EventDetailsActivity
import com.priritro.android.gallery.PicturePagerAdapter
import com.priritro.android.models.File

/** The full-screen gallery's pages; the page it opens on carries the shared picture's transition name. */
class PictureGalleryAdapter(files: List<File>?, listener: View.OnClickListener?, layout: Int, private val position: Int, activity: Activity) :
    PicturePagerAdapter(files, listener, layout) {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = super.instantiateItem(container, position) as View
        // Every other page gets no name, so only one view can match the transition.
        if (position == this.position) view.findViewById<View>(R.id.picture).transitionName = EventDetailsActivity.TRANSITION_NAME_IMAGE
        return view
    }
}
