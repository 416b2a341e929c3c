/*
 * Checks the settings screen and the Me page's share entry. One test writes a 1.5 MB file into the
 * image cache, waits for the screen to show that size and an up-to-date version, then clears the
 * cache twice through its confirm dialog. The other opens the Me page and taps share. Results are
 * read from view text and the latest toast, with the base class's idleUntil waiting on
 * asynchronous work.
 */
package com.cn.altara.ui.setting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.ui.main.MainActivity;
import com.cn.belrovio.manager.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The settings screen's cache and update check, and sharing the app from the Me page. */
public class SettingTest extends StandInTest {

    @Test
    public void cacheIsMeasuredAndClearedTwiceAndTheUpdateCheckSaysUpToDate() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        // 3 << 19 is 3 × 524288 = 1572864 bytes, exactly 1.5 × 1048576, so the screen should show
        // 1.5M.
        Files.write(new File(cache, "picture.0").toPath(), new byte[3 << 19]);
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        TextView size = screen.findViewById(R.id.tv_cache_size);
        TextView update = screen.findViewById(R.id.tv_update);
        // The size and the update check both arrive asynchronously, so one wait covers both.
        idleUntil(() -> "1.5M".equals(size.getText().toString()) && "已是最新版本".equals(update.getText().toString()));

        for (int i = 0; i < 2; i++) {
            // The text is blanked first so that, in the second round, the wait sees a freshly
            // written 0.0M rather than the one left from the first. Clearing twice also shows that
            // an empty cache can be cleared again.
            size.setText("");
            screen.findViewById(R.id.rl_clear_cache).performClick();
            assertEquals("确认清除缓存？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
            idleUntil(() -> {
                // Each check advances the looper 1.2 seconds so the delayed work of clearing can
                // run before the size is read again.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
                return "0.0M".equals(size.getText().toString());
            });
        }
    }

    @Test
    public void sharingWithoutWeChatSaysItIsNotInstalled() throws Exception {
        login("u1", null);
        // Saved before setup so the main screen opens as though its guide had been shown.
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("key_has_show_home_guide", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_user_info).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.rl_share).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife takes the next click after a frame, in this test or the next
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy(); // it leaves EventBus
    }
}
