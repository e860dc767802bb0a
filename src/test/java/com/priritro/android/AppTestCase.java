package com.priritro.android;

import com.priritro.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

/**
 * Robolectric boots PriritroApplication from the manifest for each test; the API stand-in runs on
 * 127.0.0.1, where base_url points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiStandIn api;

    @Before
    public void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @After
    public void stopKoin() {
        // A new Application per test starts Koin again.
        GlobalContext.INSTANCE.stop();
    }

    /** Runs what the main looper has queued (Rx main-thread deliveries). */
    protected static void idleMain() {
        ShadowLooper.idleMainLooper();
    }
}
