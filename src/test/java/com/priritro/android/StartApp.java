package com.priritro.android;

import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.priritro.android.models.Init;
import com.priritro.android.services.InitService;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): boots PriritroApplication under
 * Robolectric with the API stand-in running, loads Init as the app's start does and prints it.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        PriritroApplication app = PriritroApplication.getInstance();
        Pair<?, Init> loaded = InitService.loadInit().blockingGet();
        System.out.println("Application started: " + app.getClass().getName());
        System.out.println("Init loaded from " + app.getBaseUrl() + "init:");
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(loaded.second));
    }
}
