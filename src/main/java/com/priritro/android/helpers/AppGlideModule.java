/*
 * Configures Glide for the app: requests default to RGB_565 decoding, GlideUrl loads go through
 * the shared OkHttp client from ApiClient, and ImagedObject models become loadable through
 * ImageService.Factory. Glide calls applyOptions and then registerComponents itself while it
 * initialises, found through the @GlideModule annotation.
 */
package com.priritro.android.helpers;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.priritro.android.data.ApiClient;
import com.priritro.android.data.image.ImageService;
import com.priritro.android.models.ImagedObject;

import java.io.InputStream;

@GlideModule
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        // RGB_565 takes two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha and colour depth; PREFER means Glide may still decode some images with an alpha
        // format.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public void registerComponents(final Context context, final Glide glide, final Registry registry) {
        super.registerComponents(context, glide, registry);
        Log.d("AppGlideModule", "register");
        // replace, not append, drops Glide's default GlideUrl loader, so every URL request runs on
        // the ApiClient OkHttp client and its settings.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ApiClient.getHttpClient()));
        // append adds the ImageService loader after any loaders already registered for
        // ImagedObject.
        registry.append(ImagedObject.class, InputStream.class, new ImageService.Factory());
    }
}
