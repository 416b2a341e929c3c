/*
 * Opens list screens under Robolectric as user u1, scrolls them to the end and compares the rows
 * shown with the rows the server holds and the pages it was asked for. One test also drives a
 * picker dialog. settle and idleUntil run the main looper with short sleeps so that answers from
 * other threads land. rows turns each adapter item into JSON to read one field, and pagesAsked
 * filters server.calls to one path.
 */
package com.cn.altara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.event.RefreshOrderEvent;
import com.cn.altara.ui.order.OrderListActivity;
import com.cn.altara.ui.pet.AddPetActivity;
import com.cn.altara.ui.pet.PetListActivity;
import com.cn.altara.ui.vip.BusinessListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** The list screens' paging (BaseListActivity, BaseListFragment) against the stand-in, and a picker's confirm. */
public class ListsTest extends StandInTest {

    @Before
    public void login() {
        // Each test starts logged in as u1. A test can switch users by calling login again, as the
        // empty-list case does.
        login("u1", null);
    }

    /** Lets the main looper and the stand-in run a while, so that any further request is answered. */
    private static void settle() throws InterruptedException {
        // Runs a fixed 50 rounds of about 10 ms each, roughly half a second, with no early exit,
        // unlike idleUntil.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The list's rows, each as the JSON of its entity, with only key. */
    private static List<String> rows(RecyclerView list, String key) {
        List<String> rows = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            // JSON.toJSON turns the entity into a JSONObject, so any row type works as long as key
            // names one of its fields.
            rows.add(((JSONObject) JSON.toJSON(row)).getString(key));
        }
        return rows;
    }

    /** The stand-in's rows of list name, with only key. */
    private List<String> seeded(String name, String key) {
        List<String> rows = new ArrayList<>();
        // Uses the same user, u1, as the login, so these are the rows the screen should end up
        // showing.
        for (JSONObject row : server.list(name, "u1")) {
            rows.add(row.getString(key));
        }
        return rows;
    }

    /** Scrolls down to the footer, as the user does, until no new page comes. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        // The first page must be in before scrolling starts; with 0 rows the loop below would stop
        // after one round.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Each round scrolls to the last row and settles, and the loop ends once a round adds no
        // rows. For example, counts of 10, 20 and 25 take three scrolls, and the third, which
        // brings nothing new, ends it.
        for (int count = -1; count != list.getAdapter().getItemCount(); settle()) {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
        }
    }

    /** The pages asked for on path (of all orders, where the path lists orders). */
    private String pagesAsked(String path) {
        List<String> pages = new ArrayList<>();
        for (ApiServer.Call call : server.calls) {
            String status = call.param("paymentStatus");
            // Calls with any other paymentStatus are skipped, so requests for other status values
            // do not add pages to the list.
            if (call.path.endsWith(path) && (status == null || status.equals("-1"))) {
                pages.add(call.param("curPage"));
            }
        }
        return pages.toString();
    }

    private static boolean shown(View root, int id) {
        // isShown is true only when the view and all its ancestors are visible and it is attached,
        // so a hidden parent hides it too.
        return root.findViewById(id).isShown();
    }

    @Test
    public void activityListShowsPagesUpToPageTotalOrItsEmptyView() throws Exception {
        RecyclerView list = Robolectric.setupActivity(BusinessListActivity.class).findViewById(R.id.recycler_view);
        // Waits for the first 10 rows, then checks the first row's name in the bound view rather
        // than only in the adapter data.
        idleUntil(() -> rows(list, "subject").size() == 10);
        assertEquals("会员充值", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        scrollToEnd(list);
        assertEquals(seeded("records", "addTime"), rows(list, "addTime"));
        assertEquals("[1, 2, 3]", pagesAsked("recordListService.html"));
        // After the last page the adapter shows its end footer.
        assertTrue(shown(list, R.id.tv_load_more_end));

        // With u2 logged in, the screen must show its empty view and hide the swipe layout.
        login("u2", null);
        Activity empty = Robolectric.setupActivity(BusinessListActivity.class);
        idleUntil(() -> shown(empty.getWindow().getDecorView(), R.id.ll_empty));
        assertFalse(shown(empty.getWindow().getDecorView(), R.id.swipe_layout));
    }

    @Test
    public void activityListRefreshReplacesItsRows() throws Exception {
        PetListActivity screen = Robolectric.setupActivity(PetListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> rows(list, "name").size() == 2);
        // The right title starts AddPetActivity for a result, and sending back RESULT_OK makes the
        // list load again.
        screen.findViewById(R.id.tv_right_title).performClick();
        ShadowActivity.IntentForResult added = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddPetActivity.class.getName(), added.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(added.intent, Activity.RESULT_OK, null);
        // Waiting for rows and then settling lets the reload finish. Exactly two names afterwards
        // shows that the rows were replaced, not appended.
        idleUntil(() -> !rows(list, "name").isEmpty());
        settle();
        assertEquals("[旺财, 咪咪]", rows(list, "name").toString());
    }

    @Test
    public void fragmentListShowsItsLastPageAndRefreshReplacesItsRows() throws Exception {
        Bundle tab = new Bundle();
        // key_id 0, passed in the intentData bundle, selects the first tab, which pagesAsked
        // treats as the list of all orders.
        tab.putInt("key_id", 0);
        ActivityController<OrderListActivity> screen = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("intentData", tab)).setup();
        ViewPager pager = screen.get().findViewById(R.id.viewpager);
        // The pager's first child is that tab's page, and its RecyclerView holds the orders.
        RecyclerView all = pager.getChildAt(0).findViewById(R.id.recycler_view);
        scrollToEnd(all);
        List<String> orders = seeded("orders", "orderCode");
        assertEquals(orders, rows(all, "orderCode"));
        assertEquals("[1, 2, 3]", pagesAsked("orderListService.html"));

        // The event makes the page reload. Scrolling to the end again must give the same rows,
        // which shows they were replaced rather than added to.
        EventBus.getDefault().post(new RefreshOrderEvent());
        scrollToEnd(all);
        assertEquals(orders, rows(all, "orderCode"));
        screen.pause().stop().destroy(); // its pages leave EventBus
    }

    @Test
    public void pickerConfirmHandsTheChoiceToTheScreen() throws Exception {
        Activity screen = Robolectric.setupActivity(AddPetActivity.class);
        screen.findViewById(R.id.tv_sex).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(1);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("美女", ((TextView) screen.findViewById(R.id.tv_sex)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click a frame

        screen.findViewById(R.id.tv_birth).performClick();
        // Confirming without touching the wheels takes the picker's initial date.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("1990年08月08日", ((TextView) screen.findViewById(R.id.tv_birth)).getText().toString());
    }
}
