/*
 * Recharges the member balance through RechargeMoneysActivity and checks the VIP page and its
 * records against the server. recharge() taps the first amount, chooses Alipay in SelPayTypeDialog
 * and waits for the screen's loading dialog to close; with settle set, the server marks the order
 * paid first, as a payment notice would. The recharge test runs three rounds on one screen: unpaid
 * with no Alipay success, Alipay reporting success while the server still shows the order unpaid,
 * and a settled order, which each lead to a different outcome. The second test pays an order from
 * the member balance and then reads the VIP page and its first transaction.
 */
package com.cn.altara.ui.vip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.Alipay;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.ui.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Recharging the member balance, the VIP page and its transaction records. */
public class VipTest extends StandInTest {

    /**
     * Idling after each tap lets the next tap through and runs whatever the tap posted.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife takes the next click after a frame
    }

    /**
     * Dialogs appear only after a response, so this waits for the newest dialog to be of the asked
     * type and showing.
     */
    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the first amount and pays it by Alipay, until Alipay's answer has arrived; settle runs before paying. */
    private RechargeMoneysActivity recharge(RechargeMoneysActivity screen, boolean settle) throws Exception {
        // The first child of ll_moneys is the 500 amount, as the price check below confirms.
        click(((ViewGroup) screen.findViewById(R.id.ll_moneys)).getChildAt(0));
        Dialog pay = dialog(SelPayTypeDialog.class);
        assertEquals("￥500", text(pay.getWindow().getDecorView(), R.id.tv_price));
        if (settle) {
            // Takes the first order in the server's list, which the recharge test reads as the
            // order this round created, before Alipay is called.
            server.paid(server.list("orders").get(0), "支付宝"); // as Alipay's notify would
        }
        click(pay.findViewById(R.id.rl_pay_zfb));
        click(pay.findViewById(R.id.tv_next));
        // The loading dialog closing shows the payment result has been handled.
        idleUntil(() -> !screen.loadingDialog.isShowing());
        return screen;
    }

    @Test
    public void rechargeEndsUnpaidOrFailedUnlessPaidThenTheBalanceIsRaised() throws Exception {
        login("u2", "13900139000");
        ActivityController<RechargeMoneysActivity> controller = Robolectric.buildActivity(RechargeMoneysActivity.class).setup();
        RechargeMoneysActivity screen = controller.get();
        // Four amounts are loaded from the server before any is tapped.
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.ll_moneys)).getChildCount() == 4);
        assertEquals("注册会员", text(screen, R.id.tv_vip_level));

        recharge(screen, false);
        // Without Alipay reporting success, no result screen starts.
        assertNull(shadowOf(screen).getNextStartedActivity());
        JSONObject order = server.list("orders").get(0);
        // The order keeps paymentStatus 0.
        assertEquals("10 0", order.getString("type") + " " + order.getString("paymentStatus"));

        Alipay.paid(true); // Alipay says paid, but its notify hasn't reached the stand-in
        recharge(screen, false);
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Alipay's success alone is not enough: the server still has the order unpaid, so the
        // failure screen opens.
        assertEquals(RechargeFailedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        recharge(screen, true);
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent success = shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RechargeSuccessActivity.class, success).setup().get();
        // The success page reads the balance after the server has credited the settled order.
        assertEquals("当前余额: 550.0元", text(page, R.id.tv_balance));
        assertEquals("金卡会员", server.user("u2").getString("vipTypeName"));
        JSONObject record = server.list("records", "u2").get(0);
        // The record's subject and amount come from the server's records of u2.
        assertEquals("会员充值 55000", record.getString("subject") + " " + record.getString("amount"));
        controller.pause().stop().destroy(); // it leaves EventBus
    }

    @Test
    public void vipPageShowsLevelAndBalanceAndItsRecordsListAMemberBalancePayment() throws Exception {
        login("u1", "13800138000");
        Bundle order = new Bundle();
        // OrderDetailActivity reads the order id from the Bundle under "intentData".
        order.putString("key_id", "SW0001");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("intentData", order)).setup();
        OrderDetailActivity detail = controller.get();
        idleUntil(() -> text(detail, R.id.tv_order_code).equals("SW0001"));
        click(detail.findViewById(R.id.tv_live));
        // Going on from the payment type dialog opens VipPayDialog, the member balance payment.
        click(dialog(SelPayTypeDialog.class).findViewById(R.id.tv_next));
        VipPayDialog vip = dialog(VipPayDialog.class);
        click(vip.findViewById(R.id.tv_send_code));
        // Codes tied to an order carry its id as the key's last part, here type 7 for order
        // SW0001.
        idleUntil(() -> server.codes.containsKey("13800138000/7/SW0001"));
        ((EditText) vip.findViewById(R.id.et_code)).setText(server.codes.get("13800138000/7/SW0001"));
        click(vip.findViewById(R.id.tv_submit));
        // Payment is done once the detail screen starts another screen.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        controller.pause().stop().destroy(); // it leaves EventBus

        ActivityController<UserVipInfoActivity> page = Robolectric.buildActivity(UserVipInfoActivity.class).setup();
        Activity vipPage = page.get();
        idleUntil(() -> !text(vipPage, R.id.tv_name).isEmpty());
        assertEquals("小明 金卡会员 u1 902.0", text(vipPage, R.id.tv_name) + " " + text(vipPage, R.id.tv_vip_level) + " "
                + text(vipPage, R.id.tv_vip_id) + " " + text(vipPage, R.id.tv_balance));
        click(vipPage.findViewById(R.id.tv_right_title));
        Activity records = Robolectric.buildActivity(BusinessListActivity.class,
                shadowOf(vipPage).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // Waits for more than one item and at least one laid-out row, so position 0 has a view
        // holder.
        idleUntil(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row is the balance payment just made for the order.
        assertEquals("游泳预约 -98.0元 消费成功", text(row, R.id.tv_name) + " " + text(row, R.id.tv_price) + " " + text(row, R.id.tv_status));
    }
}
