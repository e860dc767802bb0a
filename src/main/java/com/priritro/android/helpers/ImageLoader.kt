/*
 * Hands out Glide's request manager for a context, so all image loading goes through one place.
 */
package com.priritro.android.helpers

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide image loading.
 */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
