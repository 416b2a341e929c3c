package com.cn.altara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn.altara.entity.User;
import com.cn.belrovio.manager.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
        // nineoldandroids keeps running animations in statics whose frames the next test's looper lacks
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** Logs a user in as the app keeps one: its uuid and phone in SpManager. */
    protected static void login(String uuid, String phone) {
        User user = new User();
        user.uuid = uuid;
        user.phone = phone;
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** An SMS_RECEIVED broadcast of one GSM message from 1069 with this body (UCS-2). */
    protected static Intent sms(String body) throws Exception {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 0x04, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 0x08, 0x52, 0x10, 0x71, 0x21, 0, 0, 0, (byte) text.length});
        pdu.write(text);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
    }

    /** The text of the view id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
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
