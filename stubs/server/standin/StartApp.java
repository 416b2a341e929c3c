/*
 * The start (README): boots App under Robolectric against a fresh API server stand-in, opens the
 * launcher SplashActivity, runs the clock past the splash and, on a first start, through the guide,
 * lets MainActivity load its menus and home, taps through the home overlay guide, prints what the
 * screens show and saves target/start-main.png and target/start-drawer.png. Not a test: run with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.altara.R;
import com.cn.altara.dialog.UpdateDialog;
import com.cn.altara.entity.LeftMenusRes;
import com.cn.altara.ui.main.MainLeftMenusAdapter;
import com.cn.altara.ui.main.SplashActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer().start();
        System.setProperty("uri.base", server.base());
        say("SplashActivity");
        Robolectric.buildActivity(SplashActivity.class).setup();
        run(2800);
        Activity activity = next();
        if (activity.findViewById(R.id.viewpager) != null) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            int pages = pager.getAdapter().getCount();
            pager.setCurrentItem(pages - 1, true);
            run(1000);
            pager.computeScroll();
            pager.computeScroll();
            run(0);
            TextView start = (TextView) activity.findViewById(R.id.btv_start);
            say("GuideActivity: " + pages + " pages, tap " + start.getText() + " on the last");
            start.performClick();
            activity = next();
        }
        for (int i = 0; i < 500 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0; i++) {
            run(10);
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) { // images, fetched by Glide
            run(50);
            Thread.sleep(50);
        }
        TextView title = (TextView) activity.findViewById(R.id.tv_title_center);
        say("MainActivity, title: " + (title.getVisibility() == View.VISIBLE ? title.getText() : "首页 (the logo)"));
        List<String> names = new ArrayList<>();
        RecyclerView menus = (RecyclerView) activity.findViewById(R.id.rv_left_menus);
        for (LeftMenusRes.LeftMenu menu : ((MainLeftMenusAdapter) menus.getAdapter()).getData()) {
            names.add(menu.name);
        }
        say("drawer: " + ((TextView) activity.findViewById(R.id.tv_user_name)).getText() + " | " + String.join(", ", names));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            say("home row: " + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
        boolean update = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            update |= dialog instanceof UpdateDialog && dialog.isShowing();
        }
        say("update offered: " + (update ? "yes" : "no"));
        int[] guides = {R.id.rl_guide_home_1, R.id.rl_guide_home_2, R.id.rl_guide_home_1};
        for (int id : guides) {
            View guide = activity.findViewById(id);
            if (guide.getVisibility() == View.VISIBLE) {
                say("home guide: " + texts(guide));
                guide.performClick();
                run(500);
            }
        }
        save(activity, "target/start-main.png");
        activity.findViewById(R.id.iv_menu).performClick();
        run(1000);
        save(activity, "target/start-drawer.png");
        say("screenshots: target/start-main.png, target/start-drawer.png");
        server.stop();
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen last started (past AndPermission's request screens). */
    private static Activity next() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent().getClassName().endsWith("PermissionActivity"));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** A PNG of the window; drawn twice so that animations run to their end first. */
    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
