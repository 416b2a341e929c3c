package com.cn.altara.ui.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.entity.CommonDayItem;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.order.SubmitOrdeSuccessActivity;
import com.cn.belrovio.manager.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Dog training (G1, G2): the trainers and courses, and a course booked with chosen contents and paid. */
public class TrainTest extends StandInTest {

    /** Logs u1 in and opens the drawer's entry at position on the main screen. */
    public static MainActivity openFromDrawer(int position) throws Exception {
        login("u1", "13800138000");
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("key_has_show_home_guide", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menus = (RecyclerView) main.findViewById(R.id.rv_left_menus);
        idleUntil(() -> menus.getAdapter().getItemCount() > position);
        tap(main.findViewById(R.id.iv_menu));
        menus.scrollToPosition(position);
        idleUntil(() -> menus.findViewHolderForAdapterPosition(position) != null);
        menus.findViewHolderForAdapterPosition(position).itemView.performClick();
        return main;
    }

    /** The screen the app started last, opened. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of this id in the window shown last that has one (a popup's, a dialog's). */
    public static View shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Clicks view, then lets the main looper run (ButterKnife takes one click a turn of it). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view id under root, "" while there is none. */
    public static String shownText(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the row at position of the list, once it is laid out. */
    public static void tapRow(View list, int position) throws Exception {
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < 50 && rows.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the frames that lay it out
        }
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks the first bookable day (today) in the calendar popup that field opens; its text as the app shows it. */
    public static String pickFirstDay(View field) throws Exception {
        tap(field);
        idleUntil(() -> shown(R.id.ll_days_30) != null);
        RecyclerView month = (RecyclerView) ((ViewGroup) shown(R.id.ll_days_30)).getChildAt(1);
        BaseQuickAdapter days = (BaseQuickAdapter) month.getAdapter();
        int padding = 0;
        while (((CommonDayItem) days.getItem(padding)).milliseconds == 0) {
            padding++;
        }
        tapRow(month, padding);
        return new SimpleDateFormat("MM月dd日").format(new Date());
    }

    @Test
    public void courseIsBookedWithChosenContentsAndPaidByMemberBalance() throws Exception {
        server.db.getJSONObject("train").getJSONArray("groups").add(JSON.parseObject("{\"type\": 1, \"name\": \"助理教练\"}"));
        MainActivity main = openFromDrawer(6); // 训犬, type 9
        idleUntil(() -> main.findViewById(R.id.rv_teachers) != null);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll_root)).getChildCount()); // two groups of trainers, two of courses
        tapRow(main.findViewById(R.id.rv_teachers), 0);
        assertNotNull(main.findViewById(R.id.frame_child).findViewById(R.id.banner)); // the trainer's card opens over it
        assertEquals("王教练", shownText(shown(R.id.ll_intros).getRootView(), R.id.tv_name));
        assertEquals("赛级犬训练导师", ((TextView) ((ViewGroup) shown(R.id.ll_intros)).getChildAt(1)).getText().toString());

        ViewGroup courses = (ViewGroup) main.findViewById(R.id.ll_courses);
        assertEquals("￥199", shownText(courses.getChildAt(0), R.id.tv_course_price));
        tap(courses.getChildAt(0));
        TrainCourseDetailActivity detail = next(TrainCourseDetailActivity.class);
        idleUntil(() -> shownText(detail.getWindow().getDecorView(), R.id.tv_course_name).equals("基础服从课"));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_course_names)).getAdapter().getItemCount());

        tap(detail.findViewById(R.id.tv_submit));
        idleUntil(() -> shown(R.id.flowlayout) != null);
        ViewGroup tags = (ViewGroup) shown(R.id.flowlayout);
        tap(tags.getChildAt(0)); // 坐下, free
        tap(tags.getChildAt(2)); // 随行, 20.00
        tap(shown(R.id.btv_next));

        BuyCoursePackageActivity buy = next(BuyCoursePackageActivity.class);
        String day = pickFirstDay(buy.findViewById(R.id.tv_time));
        assertEquals(day, shownText(buy.getWindow().getDecorView(), R.id.tv_time));
        tap(buy.findViewById(R.id.tv_pet));
        idleUntil(() -> shown(R.id.rv_sel_pet) != null);
        tapRow(shown(R.id.rv_sel_pet), 0);
        assertEquals("旺财", shownText(buy.getWindow().getDecorView(), R.id.tv_pet));
        tap(buy.findViewById(R.id.tv_submit));

        SubmitTrainOrderActivity submit = next(SubmitTrainOrderActivity.class);
        assertEquals("￥199", shownText(submit.getWindow().getDecorView(), R.id.tv_count_price));
        tap(submit.findViewById(R.id.tv_next));
        idleUntil(() -> shown(R.id.rl_pay_vip) != null);
        assertEquals("￥199", shownText(shown(R.id.rl_pay_vip).getRootView(), R.id.tv_price)); // the 合计 shown

        JSONObject order = server.list("orders", "u1").get(0);
        assertEquals(6, order.getIntValue("type"));
        assertEquals(0, order.getIntValue("paymentStatus"));
        assertEquals("1,3", server.calls.get(server.calls.size() - 1).param("contentIds"));

        tap(shown(R.id.tv_next)); // by member balance, chosen at first
        idleUntil(() -> shown(R.id.et_code) != null);
        View vip = shown(R.id.et_code).getRootView();
        tap(vip.findViewById(R.id.tv_send_code));
        String sent = "13800138000/7/" + order.getString("orderCode");
        idleUntil(() -> server.codes.containsKey(sent));
        ((EditText) vip.findViewById(R.id.et_code)).setText(server.codes.get(sent));
        tap(vip.findViewById(R.id.tv_submit));
        idleUntil(submit::isFinishing);
        next(SubmitOrdeSuccessActivity.class);
        assertEquals(1, order.getIntValue("paymentStatus"));
        assertEquals(100000 - 19900, server.user("u1").getLongValue("balance"));
    }
}
