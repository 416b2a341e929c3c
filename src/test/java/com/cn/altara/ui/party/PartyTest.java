/*
 * Covers the activity room and party booking flows under Robolectric, using TrainTest's tap, wait
 * and date helpers and the inherited server. Each flow runs from a list or a deep link through the
 * detail, buy and submit screens until the pay dialog shows. It then checks the order created on
 * the server, the order's type and the values sent in the last call. The last two tests check that
 * screens whose details failed to load start nothing, and that each booking screen stops with a
 * toast at a missing choice or a count over its limit.
 */
package com.cn.altara.ui.party;

import static com.cn.altara.ui.train.TrainTest.next;
import static com.cn.altara.ui.train.TrainTest.openFromDrawer;
import static com.cn.altara.ui.train.TrainTest.pickFirstDay;
import static com.cn.altara.ui.train.TrainTest.shown;
import static com.cn.altara.ui.train.TrainTest.tap;
import static com.cn.altara.ui.train.TrainTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.movie.BuyMovieTicketActivity;
import com.cn.altara.ui.train.TrainCourseDetailActivity;
import com.cn.altara.utils.PageJumpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The activity room and parties (I1-I3), and the booking screens' own checks. */
public class PartyTest extends StandInTest {

    /**
     * Works like OrderPayTest's helper but without a target class, since Robolectric.buildActivity
     * supplies it: an Integer goes in with putInt and anything else is cast to String.
     */
    private static Intent with(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, (String) value);
        }
        return new Intent().putExtra("intentData", bundle);
    }

    /** The last order of u1, once the pay dialog is shown with its price. */
    private JSONObject unpaidAtPayStep(String price) throws Exception {
        // The pay dialog is found by its rl_pay_vip view and its price is read from the same root;
        // the order is the first in u1's list and must still be unpaid.
        idleUntil(() -> shown(R.id.rl_pay_vip) != null);
        assertEquals(price, shownText(shown(R.id.rl_pay_vip).getRootView(), R.id.tv_price));
        JSONObject order = server.list("orders", "u1").get(0);
        assertEquals(0, order.getIntValue("paymentStatus"));
        return order;
    }

    @Test
    public void activityPackageIsBookedForADayAndPeople() throws Exception {
        MainActivity main = openFromDrawer(5); // 活动, type 8
        View room = main.findViewById(R.id.frame_child);
        // The room is ready once its section container holds two sections, the first of which
        // holds the birthday packages.
        idleUntil(() -> room.findViewById(R.id.ll) != null && ((ViewGroup) room.findViewById(R.id.ll)).getChildCount() == 2);
        ViewGroup birthday = (ViewGroup) ((ViewGroup) room.findViewById(R.id.ll)).getChildAt(0).findViewById(R.id.ll_content);
        assertEquals("生日派对", shownText(((ViewGroup) room.findViewById(R.id.ll)).getChildAt(0), R.id.tv_title));
        assertEquals("￥299", shownText(birthday.getChildAt(0), R.id.tv_price));
        tap(birthday.getChildAt(0));

        ActPackageDetailActivity detail = next(ActPackageDetailActivity.class);
        idleUntil(() -> shownText(detail.getWindow().getDecorView(), R.id.tv_package_name).equals("狗狗生日会"));
        tap(detail.findViewById(R.id.tv_submit));
        BuyActPackageActivity buy = next(BuyActPackageActivity.class);
        // A day must be picked before going on, as the last test shows; pickFirstDay takes the
        // first day offered.
        pickFirstDay(buy.findViewById(R.id.tv_time));
        // One tap raises the people count from 1 to 2, yet the total below stays ￥299, so this
        // package is priced per booking and not per person.
        tap(buy.findViewById(R.id.iv_add_user));
        assertEquals("2", shownText(buy.getWindow().getDecorView(), R.id.tv_user_number));
        tap(buy.findViewById(R.id.tv_next));

        SubmitActPackageOrderActivity submit = next(SubmitActPackageOrderActivity.class);
        assertEquals("￥299", shownText(submit.getWindow().getDecorView(), R.id.tv_count_price));
        tap(submit.findViewById(R.id.tv_next));
        JSONObject order = unpaidAtPayStep("￥299");
        assertEquals(8, order.getIntValue("type"));
        // The people count reaches the server as the peopleCount parameter of the last call.
        assertEquals("2", server.calls.get(server.calls.size() - 1).param("peopleCount"));
    }

    @Test
    public void partyPackagePlacesAreBoughtAndTakenFromThoseLeft() throws Exception {
        login("u1", "13800138000");
        // Deep link type 20 with id "1" opens the party detail, which preselects a single-ticket
        // package.
        ActDetailActivity party = Robolectric.buildActivity(ActDetailActivity.class,
                PageJumpUtils.jump(RuntimeEnvironment.getApplication(), 20, "1")).setup().get();
        idleUntil(() -> shownText(party.getWindow().getDecorView(), R.id.tv_sel_card_type).equals("已选择: 单人票"));
        tap(party.findViewById(R.id.tv_change_card));
        ViewGroup packages = (ViewGroup) shown(R.id.ll_card_types);
        // The second package is marked sold out in the chooser, and confirming keeps the current
        // selection.
        assertEquals("已售磬", shownText(packages.getChildAt(1), R.id.tv_price_title));
        tap(shown(R.id.tv_submit));
        tap(party.findViewById(R.id.tv_submit));

        BuyActPackageItemActivity buy = next(BuyActPackageItemActivity.class);
        idleUntil(() -> shownText(buy.getWindow().getDecorView(), R.id.tv_act_name).equals("周末萌宠派对"));
        // Two taps raise the number of places, and the total then reads ￥177.
        tap(buy.findViewById(R.id.iv_add));
        tap(buy.findViewById(R.id.iv_add));
        assertEquals("￥177", shownText(buy.getWindow().getDecorView(), R.id.tv_price));
        tap(buy.findViewById(R.id.tv_next));

        SubmitActPackageItemOrderActivity submit = next(SubmitActPackageItemOrderActivity.class);
        tap(submit.findViewById(R.id.tv_next));
        assertEquals(9, unpaidAtPayStep("￥177").getIntValue("type"));
        // Placing the order takes its places from the package's leftCount on the server even while
        // the order is unpaid, leaving 2.
        JSONObject item = server.list("parties").get(0).getJSONArray("packages").getJSONObject(0);
        assertEquals(2, item.getIntValue("leftCount"));
    }

    @Test
    public void detailsThatFailedToComeBuyNothing() throws Exception {
        login("u1", "13800138000");
        System.setProperty("uri.base", "http://127.0.0.1:1/"); // no server answers the details
        TrainCourseDetailActivity course = Robolectric.buildActivity(TrainCourseDetailActivity.class, with("key_id", 1)).setup().get();
        ActDetailActivity party = Robolectric.buildActivity(ActDetailActivity.class, with("key_id", "1")).setup().get();
        // Both screens are left with nothing loaded; the base is set back so that the taps below
        // reach the server.
        idleUntil(() -> !course.loadingDialog.isShowing() && !party.loadingDialog.isShowing());
        System.setProperty("uri.base", server.base());
        tap(course.findViewById(R.id.tv_submit));
        idleUntil(() -> !course.loadingDialog.isShowing());
        assertNull(shown(R.id.flowlayout)); // no contents to choose for a course not shown
        tap(party.findViewById(R.id.tv_submit));
        // Without loaded party details, the submit tap starts no buy screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bookingScreensStopAtWhatIsMissingOrOverTheLimit() throws Exception {
        login("u1", "13800138000");
        TrainCourseDetailActivity course = Robolectric.buildActivity(TrainCourseDetailActivity.class, with("key_id", 1)).setup().get();
        idleUntil(() -> shownText(course.getWindow().getDecorView(), R.id.tv_course_name).length() > 0);
        // Submitting a course opens a content chooser, and going on with nothing chosen shows a
        // toast.
        tap(course.findViewById(R.id.tv_submit));
        idleUntil(() -> shown(R.id.btv_next) != null);
        tap(shown(R.id.btv_next));
        assertEquals("还没有选择课程内容哦~", ShadowToast.getTextOfLatestToast());

        BuyMovieTicketActivity tickets = Robolectric.buildActivity(BuyMovieTicketActivity.class, with("key_id", 102)).setup().get();
        idleUntil(() -> shownText(tickets.getWindow().getDecorView(), R.id.tv_notice).length() > 0);
        // Showing 102 has 3 seats left: starting from one seat, the first two taps reach 3 and the
        // third is refused, so the count stays at 3.
        for (int i = 0; i < 3; i++) {
            tap(tickets.findViewById(R.id.iv_add_seat));
        }
        assertEquals("仅剩3个座位", ShadowToast.getTextOfLatestToast());
        assertEquals("3", shownText(tickets.getWindow().getDecorView(), R.id.tv_seat_number));

        ActPackageDetailActivity detail = Robolectric.buildActivity(ActPackageDetailActivity.class, with("key_id", 3)).setup().get();
        idleUntil(() -> shownText(detail.getWindow().getDecorView(), R.id.tv_package_name).length() > 0);
        tap(detail.findViewById(R.id.tv_submit));
        BuyActPackageActivity buy = next(BuyActPackageActivity.class);
        // Package 3 serves at most 2 people: the first tap reaches 2 and the second is refused.
        tap(buy.findViewById(R.id.iv_add_user));
        tap(buy.findViewById(R.id.iv_add_user));
        assertEquals("本套餐最多服务2人", ShadowToast.getTextOfLatestToast());
        // With no day picked, next shows a toast and starts nothing.
        tap(buy.findViewById(R.id.tv_next));
        assertEquals("还没有选择活动时间哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
