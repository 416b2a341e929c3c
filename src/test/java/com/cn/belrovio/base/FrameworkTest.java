/*
 * Starts real screens and follows the Intents they record to check the shared base classes. next()
 * takes the latest Intent a screen started, checks its target class and builds that screen from
 * it, while open() passes arguments in a Bundle under "intentData", the extra the screens read.
 * Results are delivered with receiveResult to check they reach the starter, whether it is the
 * activity or a fragment inside it. The last test inflates views at xhdpi, from layouts and from
 * built attribute sets, and checks the sizes and texts that result.
 */
package com.cn.belrovio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.custom.view.TitleView;
import com.cn.altara.entity.PetItem;
import com.cn.altara.entity.TrainCourseDetail;
import com.cn.altara.entity.User;
import com.cn.altara.ui.common.WebViewActivity;
import com.cn.altara.ui.order.OrderDetailActivity;
import com.cn.altara.ui.order.OrderListActivity;
import com.cn.altara.ui.order.OrderListFragment;
import com.cn.altara.ui.train.BuyCoursePackageActivity;
import com.cn.altara.ui.user.ForgetPswActivity;
import com.cn.altara.ui.user.LoginActivity;
import com.cn.altara.ui.vip.UserVipInfoActivity;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.view.BorderTextView;
import com.cn.belrovio.view.FixImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** BaseActivity, BaseFragment and PageJumpHelperImpl as the screens use them; the styleable attributes the views read. */
public class FrameworkTest extends StandInTest {

    /** The screen from that started next, created from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the Intent, so each call moves on to the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("intentData", args);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startedScreenGetsItsBundleOrAnEmptyOne() {
        // Saving a user with a phone makes it the logged-in user whose phone the reset screen can
        // fill in.
        User user = new User();
        user.uuid = "u1";
        user.phone = "13800138000";
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_forget_psw).performClick();
        // no Bundle: the default type fills in the logged-in user's phone
        ForgetPswActivity forget = next(login, ForgetPswActivity.class);
        assertEquals("13800138000", ((TextView) forget.findViewById(R.id.et_phone)).getText().toString());

        // The last argument makes the web screen show its right title icon.
        WebViewActivity.start(login, "about:blank", true);
        WebViewActivity web = next(login, WebViewActivity.class);
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_right_title).getVisibility());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void resultReachesTheActivityOrFragmentThatStartedTheScreen() {
        Bundle args = new Bundle();
        // BuyCoursePackageActivity is given a TrainCourseDetail under key_data.
        args.putSerializable("key_data", new TrainCourseDetail());
        BuyCoursePackageActivity buy = open(BuyCoursePackageActivity.class, args);
        buy.onCallBack(0, new PetItem()); // "add a pet" in the pet picker
        // RESULT_OK from the add-pet screen makes the pets reload.
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivity(), Activity.RESULT_OK, null);
        // the pets are reloaded, which asks a logged-out user to log in
        assertEquals(LoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        // The same Bundle now also carries key_id 2.
        args.putInt("key_id", 2);
        OrderListActivity orders = open(OrderListActivity.class, args);
        OrderListFragment page = (OrderListFragment) orders.getSupportFragmentManager().getFragments().get(0);
        // as a click on one of its orders does
        page.pageJumpHelper.goToOthersForResult(OrderDetailActivity.class, new Bundle(), 1001);
        shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivity(), Activity.RESULT_OK, null);
        // After the result the pager is on its first page.
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void layoutAttributesReachTheViewsThatReadThem() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The stroke colour set in the login layout is read by BorderTextView.
        assertEquals(0xffd9d9d9, ((BorderTextView) login.findViewById(R.id.btv_login)).getStrokeColor());
        UserVipInfoActivity vip = Robolectric.setupActivity(UserVipInfoActivity.class);
        assertEquals("交易记录", ((TextView) vip.findViewById(R.id.tv_right_title)).getText().toString());

        FixImageView fix = new FixImageView(login, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.designWidth, "750px").addAttribute(R.attr.designHeight, "300px").build());
        fix.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Height keeps the design ratio: 1080 × 300 / 750 = 432.
        assertEquals(432, fix.getMeasuredHeight());

        TitleView title = new TitleView(login, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rightText, "说明").addAttribute(R.attr.rightTextSize, "14dp").build());
        // 14dp at xhdpi, two pixels per dp, is 28 pixels.
        assertEquals(28f, ((TextView) title.findViewById(R.id.tv_right_title)).getTextSize(), 0);
    }
}
