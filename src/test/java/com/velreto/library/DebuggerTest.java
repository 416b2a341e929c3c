/*
 * Checks that the player debugger reports playback events to the server started before each test,
 * whose address is published under the debugger.api system property and cleared again after. The
 * test builds a debugger through Factory with fixed media info, gives it a URL and four status
 * events, then polls the server's reports every 100 ms up to 100 times, about ten seconds. It then
 * checks that a single task arrived with a token the server holds for vhost v1, the URL split into
 * vhost, app and stream, and the recorded states.
 */
package com.velreto.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.DebuggerServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebuggerTest {
    private DebuggerServer server;

    @Before
    public void setUp() throws Exception {
        server = new DebuggerServer().start();
        // Set before the debugger is created in the test.
        System.setProperty("debugger.api", server.address());
    }

    @After
    public void tearDown() {
        System.clearProperty("debugger.api");
        server.stop();
    }

    @Test
    public void reportsThePlayerEventsUnderATokenForTheStreamVhost() throws Exception {
        IDebugger debugger = Factory.createDebugger(new Debugger.MediaInfoCapture() {
            // Fixed values, bitrate 800 and 25 frames per second, so the report does not depend on
            // a real player.
            @Override
            public MediaInfo captureMediaInfo() {
                MediaInfo info = new MediaInfo();
                info.bitrate = 800;
                info.currentFPS = 25;
                return info;
            }

            @Override
            public UserInfo captureUserInfo() {
                return new UserInfo();
            }
        });
        // The vhost comes from the query, v1, not from the host.
        debugger.setUrl("rtmp://host/live/stream?vhost=v1");
        debugger.onStatus(new NetStatusEvent(NetStatusEvent.CONNECT_SUCCESS, "connected", null));
        debugger.onStatus(new NetStatusEvent(NetStatusEvent.PLAY_START, "NetStream.Play.Start", null));
        debugger.onStatus(new NetStatusEvent(NetStatusEvent.BUFFER_EMPTY, "empty", null));
        debugger.onStatus(new NetStatusEvent(NetStatusEvent.BUFFER_FULL, "full", null));

        // Stops as soon as one report has arrived.
        for (int i = 0; i < 100 && reports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<JSONObject> reports = reports();
        // All four events arrive in one task.
        assertEquals(1, reports.size());
        JSONObject task = reports.get(0);
        // The server holds this task's token mapped to vhost v1.
        assertEquals("v1", server.tokens.get(task.getString("token")));
        assertEquals("v1", task.getString("vhost"));
        assertEquals("live", task.getString("app"));
        assertEquals("stream", task.getString("stream"));
        JSONArray states = task.getJSONArray("reports");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < states.size(); i++) {
            // Collects each state's pst code so states can be found by name.
            codes.add(states.getJSONObject(i).getString("pst"));
        }
        assertTrue(codes.toString(), codes.contains("init"));
        // The connected state carries the full URL.
        JSONObject connected = states.getJSONObject(codes.indexOf("connected"));
        assertEquals("rtmp://host/live/stream?vhost=v1", connected.getString("url"));
        // The play start is recorded as its description and message joined by a comma.
        assertTrue(states.toString(), states.toString().contains("Stream start,NetStream.Play.Start"));
    }

    /**
     * Copied while holding the server's monitor, so the list isn't read while code that locks the
     * same object changes it.
     */
    private List<JSONObject> reports() {
        synchronized (server) {
            return new ArrayList<>(server.reports);
        }
    }
}
