package com.cn.altara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.ApiServer;

/** Runs App under Robolectric with a fresh API server stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        System.setProperty("uri.base", server.base());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("uri.base");
        com.alipay.sdk.app.Alipay.paid(false);
    }

    /** Runs the main looper until done holds: answers come from OkHttp's threads. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
