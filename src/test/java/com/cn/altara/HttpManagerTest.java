/*
 * Drives HttpManager.request and download against the ApiServer that StandInTest starts, and
 * checks what reaches the listener and the server. The shared listener stores onSucceed's entity
 * in got and counts onFinish in finished. Each test waits on these, or on a fetched file, with
 * idleUntil because answers arrive on other threads. Requests are read back from server.calls,
 * where the newest is last.
 */
package com.cn.altara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.altara.entity.BaseRes;
import com.cn.altara.entity.LeftUserInfoRes;
import com.cn.altara.utils.UriUtils;
import com.cn.belrovio.http.HttpParams;
import com.cn.belrovio.http.callback.DownListener;
import com.cn.belrovio.http.callback.HttpResponseListener;
import com.cn.belrovio.manager.HttpManager;
import com.cn.belrovio.utils.SystemUtil;
import com.lzy.okgo.model.Progress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** HttpManager.request through OkGo's stand-in, OkHttp and the API stand-in, with App's settings. */
public class HttpManagerTest extends StandInTest {
    /**
     * JUnit makes a fresh instance for each test, so got and finished start at null and 0 every
     * time.
     */
    private LeftUserInfoRes got;
    private int finished;

    /** Counts onFinish and keeps what onSucceed got; onFailed is the default (a toast). */
    private HttpResponseListener<LeftUserInfoRes> listener() {
        return new HttpResponseListener<LeftUserInfoRes>() {
            @Override
            public void onSucceed(LeftUserInfoRes res) {
                got = res;
            }

            @Override
            public void onFinish() {
                finished++;
            }
        };
    }

    @Test
    public void answerReachesTheListenerAsItsEntityWithTheCommonHeadersAndParams() throws Exception {
        HttpManager.request(UriUtils.leftUserInfo("u1"), listener());
        // The wait is for onFinish rather than for got, so it also ends when the request fails and
        // the asserts below can show what went wrong.
        idleUntil(() -> finished > 0);
        assertEquals("小明", got.userName);
        assertEquals(3, got.unReadMessageCount);
        assertEquals(1, finished);
        // The request just made is the newest call the server recorded. os must arrive both as a
        // header and as a parameter, and version must arrive as a header equal to the installed
        // version name.
        ApiServer.Call call = server.calls.get(server.calls.size() - 1);
        assertEquals("2", call.headers.get("os"));
        assertEquals(SystemUtil.getAppVersionName(RuntimeEnvironment.getApplication()), call.headers.get("version"));
        assertEquals("2", call.param("os"));
    }

    @Test
    public void failuresReachOnFailedThenOnFinishOnce() throws Exception {
        HttpManager.request(UriUtils.leftUserInfo("nobody"), listener());
        idleUntil(() -> finished > 0);
        // For user nobody the listener gets no entity, and the default onFailed shows the message
        // as the latest toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(got);
        assertEquals(1, finished);

        int calls = server.calls.size();
        // An empty url fails at once on this thread with no waiting: finished is already 2 on the
        // next line, and the server's call count does not change.
        HttpManager.request("", listener());
        assertEquals(2, finished);
        assertEquals("url is null", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void downloadHandsTheFetchedFileToItsListener() throws Exception {
        String url = server.base() + "static/app.apk";
        File[] fetched = new File[1];
        // download is an instance method, unlike request, and its DownListener is built with the
        // same url.
        new HttpManager().download(url, new DownListener(url) {
            @Override
            public void onProgress(Progress progress) {
            }

            @Override
            public void onFinish(File file, Progress progress) {
                fetched[0] = file;
            }
        });
        idleUntil(() -> fetched[0] != null);
        // The fetched file must match, byte for byte, the file the server serves from its static
        // folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/static/app.apk")), Files.readAllBytes(fetched[0].toPath()));
    }

    @Test
    public void queryUnderTheBaseBecomesParamsAndExplicitParamsWin() throws Exception {
        HttpParams params = new HttpParams();
        params.put("device", "token-b");
        HttpManager.request(UriUtils.uploadDevice("u1", "token-a", "1.0"), params, new HttpResponseListener<BaseRes>() {
            @Override
            public void onSucceed(BaseRes res) {
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
        idleUntil(() -> finished > 0);
        ApiServer.Call call = server.calls.get(server.calls.size() - 1);
        assertNull(call.query);
        assertEquals("token-b", call.param("device"));
        assertEquals("1.0", call.param("version"));
    }
}
