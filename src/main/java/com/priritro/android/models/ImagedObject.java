/*
 * Contract for models loadable as images: an image id, a default drawable id and a URL for given
 * pixel sizes; AppGlideModule registers a Glide loader for it.
 */
package com.priritro.android.models;

public interface ImagedObject {

    String getImageId();

    int getDefaultImageId();

    String getUrlFromDimensions(int width, int height);
}
