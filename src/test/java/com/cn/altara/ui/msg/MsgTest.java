/*
 * Checks the message hub against the messages served for u1. The hub shows each kind's latest text
 * with an unread dot, and opening a kind lists its messages grouped into days, newest first.
 * Reading a kind clears only that kind's dot on the next hub load, and a message tied to an order
 * opens that order's detail.
 */
package com.cn.altara.ui.msg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.ui.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message hub and a kind's messages by day. */
public class MsgTest extends StandInTest {

    @Test
    public void readingMessagesClearsTheirDotAndOneOpensItsOrder() throws Exception {
        login("u1", null);
        MsgHomeActivity home = Robolectric.setupActivity(MsgHomeActivity.class);
        // The hub's text fields start empty, so waiting for any service text is waiting for the
        // load.
        idleUntil(() -> !text(home, R.id.tv_msg_service).isEmpty());
        assertEquals("洗澡订单退款处理中", text(home, R.id.tv_msg_service));
        assertEquals("今晚系统维护", text(home, R.id.tv_msg_system));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_msg_service_new).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_msg_system_new).getVisibility());

        home.findViewById(R.id.rl_msg_service).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife takes the next click after a frame
        // The list screen is started for a result; its intent is taken from the hub's shadow and
        // used to build the list screen directly.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        assertEquals("预约服务提醒", text(list, R.id.tv_title_center));
        RecyclerView days = list.findViewById(R.id.recycler_view);
        // Three day groups are expected, and the wait watches the adapter data rather than views,
        // because rows exist only after layout.
        idleUntil(() -> ((BaseQuickAdapter) days.getAdapter()).getData().size() == 3);
        List<String> shown = new ArrayList<>();
        View day = null;
        for (int i = 0; i < 3; i++) {
            // Each day is scrolled to and laid out before its holder is fetched, since a position
            // that is not laid out has no holder.
            days.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            day = days.findViewHolderForAdapterPosition(i).itemView;
            // Records each day as its date text plus the number of message views inside it, e.g.
            // "2025年06月02日 2" for a day holding two messages.
            shown.add(text(day, R.id.btv_time) + " " + ((ViewGroup) day.findViewById(R.id.ll_msg)).getChildCount());
        }
        assertEquals("[2025年06月03日 1, 2025年06月02日 2, 2025年06月01日 1]", shown.toString());

        // On a second hub load only the service dot is gone, so opening one kind marks just that
        // kind as read.
        MsgHomeActivity again = Robolectric.setupActivity(MsgHomeActivity.class);
        idleUntil(() -> !text(again, R.id.tv_msg_service).isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.iv_msg_service_new).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_msg_system_new).getVisibility());

        ((ViewGroup) day.findViewById(R.id.ll_msg)).getChildAt(0).performClick();
        // The click just above started an activity from the application context, so its intent is
        // read from the application's shadow rather than the hub's.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("SW0001", order.getBundleExtra("intentData").getString("key_id"));
    }
}
