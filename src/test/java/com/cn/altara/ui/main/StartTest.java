/*
 * Tests app start and main screen set-up against the test's server. afterSplash() runs the splash
 * screen past its delay and skips permission screens to find where the app goes next, which is the
 * guide on first start and MainActivity once the guide flag is saved. mainLoaded() builds
 * MainActivity and waits for its requests and callbacks, after which the tests check the drawer
 * menus, header pictures, the user area, update download and install, and what a push
 * notification's click opens. Tests that change the server's data or uri.base do it before the
 * screen loads.
 */
package com.cn.altara.ui.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.dialog.UpdateDialog;
import com.cn.altara.ui.setting.InstallAppTask;
import com.cn.altara.ui.user.MeFragment;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.OrderDetailActivity;
import com.cn.belrovio.manager.SpManager;
import com.lzy.okgo.OkGo;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

public class StartTest extends StandInTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen the splash opens after its 2.8 s, past AndPermission's request screens. */
    private Intent afterSplash() {
        // Builds the splash without keeping it; only the intents it starts are read afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the main looper's clock 2800 ms ahead, so the splash's delayed start runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2800));
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next.getComponent().getClassName().endsWith("PermissionActivity"));
        return next;
    }

    private MainActivity mainLoaded(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for OkGo's calls to end and then idles, so their callbacks have filled the screen
        // when it is returned.
        idleUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    @Test
    public void firstStartShowsTheGuideWhoseStartOpensMain() {
        Intent intent = afterSplash();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        View start = guide.findViewById(R.id.btv_start);
        // The start button is hidden until the pager reaches the page that shows it.
        assertEquals(View.GONE, start.getVisibility());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Moves to page 3 with smooth scrolling, which only ends through computeScroll calls made
        // after the scroll's time has passed.
        pager.setCurrentItem(3, true);
        // the frames that run the scroll to its end (Robolectric draws none)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Start opens MainActivity, finishes the guide and saves the flag that skips the guide on
        // the next start.
        assertTrue(guide.isFinishing());
        assertTrue(SpManager.getInstance(app()).getBoolean("key_has_show_splash_guide"));
    }

    @Test
    public void laterStartOpensMainWithTheServersMenusAndNoUpdateOfTheSameVersion() throws Exception {
        SpManager.getInstance(app()).saveBoolean("key_has_show_splash_guide", true);
        Intent intent = afterSplash();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = mainLoaded(intent);

        RecyclerView menus = (RecyclerView) main.findViewById(R.id.rv_left_menus);
        List<JSONObject> entries = server.list("menus");
        assertEquals(entries.size(), menus.getAdapter().getItemCount());
        // More than three rows must be laid out, so the loop below compares several of them by
        // name in server order.
        assertTrue(menus.getChildCount() > 3);
        for (int i = 0; i < menus.getChildCount(); i++) {
            TextView name = (TextView) menus.getChildAt(i).findViewById(R.id.tv_name_menu);
            assertEquals(entries.get(i).getString("name"), name.getText().toString());
        }
        // The server's version is not higher, so no update dialog was shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UpdateDialog));
    }

    @Test
    public void drawerEntryOfType1OpensItsPage() throws Exception {
        SpManager.getInstance(app()).saveBoolean("key_has_show_home_guide", true);
        MainActivity main = mainLoaded(null);
        main.findViewById(R.id.iv_menu).performClick();
        RecyclerView menus = (RecyclerView) main.findViewById(R.id.rv_left_menus);
        // Row 7 is scrolled into view so its view holder exists for the click.
        menus.scrollToPosition(7);
        shadowOf(getMainLooper()).idle();
        menus.findViewHolderForAdapterPosition(7).itemView.performClick(); // 关于我们, type 1

        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // A type 1 entry opens WebViewActivity, which loads the server's about page under
        // server.base().
        assertEquals(server.base() + "static/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void higherVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Changes the server's checkV for the entry under key 2 before main loads, so the version
        // check offers an update.
        server.db.getJSONObject("versions").getJSONObject("2").put("checkV", "7");
        mainLoaded(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        // The download runs off the main thread, so this waits until the install intent has been
        // started.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points at must match the server's package byte for byte,
        // which shows the whole download was saved.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/static/app.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void installTaskInstallsThePackageOnceDownloaded() throws Exception {
        // Runs the install task alone on the server's package and expects the same install start
        // as the update path.
        new InstallAppTask(app(), server.base() + "static/app.apk").execute();
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/static/app.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void homeWithMoreHeaderPicturesThanTheBundledOnesShowsThemAll() throws Exception {
        server.db.getJSONObject("home").getJSONArray("androidHeadPic").add(server.base() + "static/img/home4.png");
        MainActivity main = mainLoaded(null);
        // One picture added to the server's list makes four, and the screen adds a view for each.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll_images)).getChildCount());
    }

    @Test
    public void userAreaOpensTheMePageWhenTheMenusFailed() throws Exception {
        login("u1", "13800138000");
        System.setProperty("uri.base", "http://127.0.0.1:1/"); // nothing listens there
        MainActivity main = mainLoaded(null);
        main.findViewById(R.id.ll_user_info).performClick();
        shadowOf(getMainLooper()).idle();
        // Even with every request failing, tapping the user area puts MeFragment in frame_me.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_me) instanceof MeFragment);
    }

    @Test
    public void pushClickOpensItsPageOverMain() throws Exception {
        MainActivity.isMainActivityOpen = false; // the app isn't running (an earlier test's main screen may count)
        UMessage message = new UMessage();
        message.extra = new HashMap<>();
        message.extra.put("type", "12");
        message.extra.put("content", "SW0001");
        // PushAgent's click handler is read by reflection from its private clickHandler field, so
        // the test can call openActivity as a notification click would.
        Field handler = PushAgent.class.getDeclaredField("clickHandler");
        handler.setAccessible(true);
        UmengNotificationClickHandler clicks = (UmengNotificationClickHandler) handler.get(PushAgent.getInstance(app()));
        clicks.openActivity(app(), message);

        Intent page = shadowOf(app()).getNextStartedActivity(); // the last started, on top of
        assertEquals(OrderDetailActivity.class.getName(), page.getComponent().getClassName());
        // The message's content becomes key_id in the intentData bundle of the started screen.
        assertEquals("SW0001", page.getBundleExtra("intentData").getString("key_id"));
        // MainActivity was started too, beneath the order detail, because the app was marked as
        // not running.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        message.extra.remove("type"); // a push without its type goes home
        clicks.openActivity(app(), message);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
