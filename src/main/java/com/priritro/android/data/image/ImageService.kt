package com.priritro.android.data.image

import com.priritro.android.PriritroApplication

/**
 * Image URLs: the API serves each image by id at the size asked for.
 */
object ImageService {
    @JvmStatic
    fun getUrlFromDimensions(imageId: String, width: Int, height: Int): String =
        "${PriritroApplication.instance.getBaseUrl()}images/$imageId?width=$width&height=$height"
}
