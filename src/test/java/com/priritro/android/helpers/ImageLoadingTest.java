/*
 * Asks Glide's registry, as configured by the app's module, which loaders serve a Playlist and a
 * plain GlideUrl. It checks that the Playlist loader's source key equals the URL the model builds
 * for the requested width and height, and that URLs go through the OkHttp loader.
 */
package com.priritro.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.models.Cover;
import com.priritro.android.models.Playlist;

import org.junit.Test;

import java.util.List;

/** The app's Glide module: images of the app's objects at the asked size, URLs through the app's HTTP client. */
public class ImageLoadingTest extends AppTestCase {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anImagedObjectLoadsFromItsUrlAtTheViewsSizeThroughTheAppsClient() {
        Glide glide = Glide.get(PriritroApplication.getInstance());
        Playlist playlist = new Playlist();
        playlist.cover = new Cover();
        // A cover with an id gives the model something to build its URL from.
        playlist.cover.id = 701;
        List<ModelLoader<Playlist, ?>> loaders = glide.getRegistry().getModelLoaders(playlist);
        // Exactly one loader is registered, so Glide has no other to fall back on for this model.
        assertEquals(1, loaders.size());
        ModelLoader.LoadData<?> data = loaders.get(0).buildLoadData(playlist, 300, 200, new Options());
        assertEquals(playlist.getUrlFromDimensions(300, 200), data.sourceKey.toString());

        List<ModelLoader<GlideUrl, ?>> urlLoaders = glide.getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1:8765/x.png"));
        // Only the first loader is checked, since Glide tries the registered loaders in order.
        assertTrue(urlLoaders.get(0) instanceof OkHttpUrlLoader);
    }
}
