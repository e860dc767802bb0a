/*
 * Builds image URLs that ask the API for an image at an exact size, and plugs ImagedObject into
 * Glide. Glide's registry calls Factory.build, whose Loader hands each model's sized URL to the
 * GlideUrl loader that Glide already has, so Glide itself does the download.
 */
package com.priritro.android.data.image

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.priritro.android.PriritroApplication
import com.priritro.android.models.ImagedObject
import java.io.InputStream

/**
 * Image URLs: the API serves each image by id at the size asked for.
 */
object ImageService {
    /**
     * For example, id "abc" at 200×100 gives the base URL followed by
     * images/abc?width=200&height=100; the base URL is joined without a separator.
     */
    @JvmStatic
    fun getUrlFromDimensions(imageId: String, width: Int, height: Int): String =
        "${PriritroApplication.instance.getBaseUrl()}images/$imageId?width=$width&height=$height"

    /** Glide loads an ImagedObject from its URL at the size of the view. */
    class Factory : ModelLoaderFactory<ImagedObject, InputStream> {
        override fun build(factory: MultiModelLoaderFactory): ModelLoader<ImagedObject, InputStream> =
            Loader(factory.build(GlideUrl::class.java, InputStream::class.java))

        override fun teardown() {}
    }

    private class Loader(urlLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<ImagedObject>(urlLoader) {
        override fun getUrl(model: ImagedObject, width: Int, height: Int, options: Options): String =
            model.getUrlFromDimensions(width, height)

        override fun handles(model: ImagedObject) = true
    }
}
