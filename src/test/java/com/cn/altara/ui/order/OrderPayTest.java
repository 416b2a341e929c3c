/*
 * Exercises the order screens and payment dialogs under Robolectric against the inherited server,
 * with u1 logged in before each test. Tests open screens with intents built by with(), find
 * dialogs through Robolectric's list of shown dialogs, and after each tap wait for the screen or
 * the server's order, user, card and record data to change. A payment runs from the detail page or
 * a list row into SelPayTypeDialog. From there it goes to VipPayDialog with an SMS code for member
 * balance, or straight through for a stored-value card or Alipay. Other tests cover cancelling,
 * dialling and the result pages.
 */
package com.cn.altara.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.Alipay;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.dialog.CancelOrderDialog;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.dialog.VipPayDialog;
import com.cn.altara.entity.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Orders (list, detail, cancel, call, result pages) and the pay step, through the screens against the stand-in. */
public class OrderPayTest extends StandInTest {

    /**
     * Runs before every test, so each screen sees u1 with the phone number used in the SMS code
     * keys below.
     */
    @Before
    public void login() {
        login("u1", "13800138000");
    }

    /**
     * Packs one extra into a bundle under "intentData", where these screens read their arguments.
     * An Integer goes in with putInt; any other value is cast to String, so another type throws
     * ClassCastException and null is stored as a null string.
     */
    private static Intent with(Class<?> screen, String key, Object value) {
        Bundle extras = new Bundle();
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else {
            extras.putString(key, (String) value);
        }
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intentData", extras);
    }

    /** The open dialog of this type shown last. */
    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Waits until open finds a showing dialog of the type, then looks it up again for the
        // result, so a dialog that closes in between gives null.
        idleUntil(() -> open(type) != null);
        return open(type);
    }

    /**
     * Walks every dialog Robolectric recorded as shown and keeps the last one of the type that is
     * still showing, which skips dismissed earlier instances; returns null when there is none.
     */
    private static <T extends Dialog> T open(Class<T> type) {
        T found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown) && shown.isShowing()) {
                found = type.cast(shown);
            }
        }
        return found;
    }

    private static Intent started(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click only then
        // Waits for a start to be queued; getNextStartedActivity then removes it, so a second call
        // sees the next start and not the same one.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void idle() throws InterruptedException {
        // Thirty rounds of draining the main looper with a 10 ms sleep give at least 300 ms for
        // background replies to post back, for cases where there is no visible change to wait for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Opens the detail for the code and returns once the code is on screen, which shows that the
     * order has loaded.
     */
    private OrderDetailActivity detail(String orderCode) throws Exception {
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class,
                with(OrderDetailActivity.class, "key_id", orderCode)).setup().get();
        idleUntil(() -> text(screen.getWindow().getDecorView(), R.id.tv_order_code).equals(orderCode));
        return screen;
    }

    /** The order list on a tab, and that tab's list once its first page is in. */
    private RecyclerView tab(OrderListActivity screen, int tab) throws Exception {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
        // the pager must already have created that page.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Returns only once at least one row is in, so this helper cannot be used to read a tab
        // that is expected to be empty.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static List<String> codes(RecyclerView list) {
        List<String> codes = new ArrayList<>();
        // Each adapter item is expected to be an OrderDetail, and codes are collected in list
        // order.
        for (Object row : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            codes.add(((OrderDetail) row).orderCode);
        }
        return codes;
    }

    /** Taps the row's pay button, as the user does in the list. */
    private static void pay(RecyclerView list, String orderCode) {
        // Scrolls to the row and drains the looper so that a holder is bound at that position
        // before its pay button is clicked.
        int row = codes(list).indexOf(orderCode);
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btv_pay).performClick();
    }

    private JSONObject order(String orderCode) {
        return server.order(orderCode);
    }

    private long balance() {
        return server.user("u1").getLongValue("balance");
    }

    /** Taps 发送验证码 and lets the code that the stand-in sends for the order arrive by SMS. */
    private void sendCodeBySms(VipPayDialog vip, String orderCode) throws Exception {
        vip.findViewById(R.id.tv_send_code).performClick();
        // The server files each sent code under the phone, 7 and the order code, and the wait ends
        // once the code for this order is there.
        String key = "13800138000/7/" + orderCode;
        idleUntil(() -> server.codes.containsKey(key));
        // The broadcast carries the code inside a text message body; the idle that follows lets
        // the app fill the code field from it, which the caller then checks.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("【示例应用】您的验证码是" + server.codes.get(key) + "，请勿告诉他人"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidOrderShowsUnderItsTabAndOpensItsDetail() throws Exception {
        // Marking FO0001 live makes its row show the live button, so the test can then check that
        // reusing the row for another order hides the button again.
        order("FO0001").put("live", 1); // paid, with a live camera
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class,
                with(OrderListActivity.class, "key_id", 1)).setup().get();
        RecyclerView all = tab(screen, 0);
        RecyclerView.ViewHolder row = all.findViewHolderForAdapterPosition(codes(all).indexOf("FO0001"));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btv_live).getVisibility());
        // Rebinding the same holder to FO0002 acts like recycling: the live button must go back to
        // GONE and not keep the previous order's VISIBLE.
        all.getAdapter().bindViewHolder(row, codes(all).indexOf("FO0002")); // its row reused for an unpaid order
        assertEquals(View.GONE, row.itemView.findViewById(R.id.btv_live).getVisibility());

        RecyclerView unpaid = tab(screen, 1);
        // The unpaid tab lists exactly these codes, in this order.
        assertEquals("[SW0001, FO0002, TR0003, BA0004, SW0006]", codes(unpaid).toString());
        unpaid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("SW0001", open.getBundleExtra("intentData").getString("key_id"));

        // The detail is built from the intent the row click produced, so the key_id passed there
        // is the one that gets loaded.
        View shown = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get().getWindow().getDecorView();
        idleUntil(() -> text(shown, R.id.tv_name).equals("游泳预约"));
        assertEquals("待付款", text(shown, R.id.tv_status));
        assertEquals("￥98", text(shown, R.id.tv_price));
        // For an unpaid order the live button is labelled 去付款 and starts payment.
        assertEquals("去付款", text(shown, R.id.tv_live));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Paging to the third tab flips which tab labels are enabled.
        assertTrue(screen.findViewById(R.id.tv_3).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_2).isEnabled());
    }

    @Test
    public void memberBalanceWithTheSmsCodePaysTheOrder() throws Exception {
        // The SMS permission is granted so that the code can be read from the broadcast sent in
        // sendCodeBySms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        OrderDetailActivity screen = detail("SW0001");
        screen.findViewById(R.id.tv_live).performClick();
        dialog(SelPayTypeDialog.class).findViewById(R.id.tv_next).performClick();
        VipPayDialog vip = dialog(VipPayDialog.class);
        // The phone is shown masked, keeping the first 3 and the last 2 digits of 13800138000.
        assertEquals("138******00", text(vip.getWindow().getDecorView(), R.id.tv_phone));
        sendCodeBySms(vip, "SW0001");
        EditText code = vip.findViewById(R.id.et_code);
        assertEquals(server.codes.get("13800138000/7/SW0001"), code.getText().toString());
        vip.findViewById(R.id.tv_submit).performClick();

        // Success shows as a start of SubmitOrdeSuccessActivity and in the server state: the order
        // is paid by member balance, 9800 is taken from 100000 for the ￥98 order, and a record
        // holds the subject and the negative amount.
        assertEquals(SubmitOrdeSuccessActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(1, order("SW0001").getIntValue("paymentStatus"));
        assertEquals("会员余额", order("SW0001").getString("paymentTypeString"));
        assertEquals(100000 - 9800, balance());
        JSONObject record = server.list("records", "u1").get(0);
        assertEquals("游泳预约 -9800", record.getString("subject") + " " + record.getString("amount"));
    }

    @Test
    public void tooLittleBalanceIsRefusedAndTheOrderStaysUnpaid() throws Exception {
        // 5000 is below the 9800 this order needs, so even the right code must be refused for lack
        // of balance.
        server.user("u1").put("balance", 5000);
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class,
                with(OrderListActivity.class, "key_id", 1)).setup().get();
        pay(tab(screen, 1), "SW0001");
        dialog(SelPayTypeDialog.class).findViewById(R.id.tv_next).performClick();
        VipPayDialog vip = dialog(VipPayDialog.class);
        vip.findViewById(R.id.tv_send_code).performClick();
        idleUntil(() -> server.codes.containsKey("13800138000/7/SW0001"));
        ((EditText) vip.findViewById(R.id.et_code)).setText("000000");
        // A wrong code is refused first; the balance check is reached only with the code the
        // server sent.
        vip.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) vip.findViewById(R.id.et_code)).setText(server.codes.get("13800138000/7/SW0001"));
        vip.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> "会员余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the dialog open and changes neither the order nor the balance.
        assertTrue(vip.isShowing());
        assertEquals(0, order("SW0001").getIntValue("paymentStatus"));
        assertEquals(5000, balance());
    }

    @Test
    public void alipayEndsUnpaidWithoutWechatTheDialogSaysSoAndAPaidOrderIsNotPaidAgain() throws Exception {
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class,
                with(OrderListActivity.class, "key_id", 1)).setup().get();
        RecyclerView unpaid = tab(screen, 1);
        pay(unpaid, "SW0001");
        SelPayTypeDialog pay = dialog(SelPayTypeDialog.class);
        // WeChat is picked first; without it installed, a toast is shown and the dialog stays
        // open.
        pay.findViewById(R.id.rl_pay_wx).performClick();
        pay.findViewById(R.id.tv_next).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());

        pay.findViewById(R.id.rl_pay_zfb).performClick();
        pay.findViewById(R.id.tv_next).performClick();
        // After Alipay is chosen the loading dialog closes, and a further idle lets any late reply
        // arrive; the order must still be unpaid, with no success page started.
        idleUntil(() -> !screen.loadingDialog.isShowing());
        idle();
        assertEquals(0, order("SW0001").getIntValue("paymentStatus"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        server.paid(order("SW0001"), "支付宝"); // paid meanwhile, the list not yet refreshed
        pay(unpaid, "SW0001");
        // Paying the stale row now finds the order already paid, drops it from the unpaid list and
        // shows a toast instead of the pay type dialog.
        idleUntil(() -> !codes(unpaid).contains("SW0001"));
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
        assertNull(open(SelPayTypeDialog.class));
    }

    @Test
    public void alipaySetToPaidByTheTestShowsTheSuccessPage() throws Exception {
        // Alipay.paid(true) sets the Alipay call to report a completed payment, and the server
        // marks the order paid before the pay tap, so the check made afterwards finds it paid.
        Alipay.paid(true);
        OrderDetailActivity screen = detail("SW0001");
        screen.findViewById(R.id.tv_live).performClick();
        SelPayTypeDialog pay = dialog(SelPayTypeDialog.class);
        server.paid(order("SW0001"), "支付宝");
        pay.findViewById(R.id.rl_pay_zfb).performClick();
        pay.findViewById(R.id.tv_next).performClick();
        assertEquals(SubmitOrdeSuccessActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void storedValueCardOfTheOrdersTypePaysItWithOneUse() throws Exception {
        // One card of order type 1 with 2 uses is seeded for u1; the dialog lists it with the uses
        // left, and paying takes one use, 2 → 1.
        server.db.put("cards", JSON.parseArray("[{\"id\": 1, \"uuid\": \"u1\", \"cardName\": \"游泳卡\", \"orderType\": 1, \"times\": 2}]"));
        OrderDetailActivity screen = detail("SW0001");
        screen.findViewById(R.id.tv_live).performClick();
        SelPayTypeDialog pay = dialog(SelPayTypeDialog.class);
        assertEquals("游泳卡(剩余2次)", text(pay.getWindow().getDecorView(), R.id.tv_pay_card));
        pay.findViewById(R.id.rl_pay_card).performClick();
        pay.findViewById(R.id.tv_next).performClick();
        assertEquals(SubmitOrdeSuccessActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals("游泳卡", order("SW0001").getString("paymentTypeString"));
        assertEquals(1, server.list("cards", "u1").get(0).getIntValue("times"));
    }

    @Test
    public void cancellingAnUnpaidOrderCancelsItAndAPaidOneAsksForARefund() throws Exception {
        OrderDetailActivity screen = detail("SW0001");
        // The right title button opens the cancel dialog; for unpaid SW0001, confirming cancels
        // the order outright and finishes the screen with RESULT_OK.
        screen.findViewById(R.id.tv_right_title).performClick();
        dialog(CancelOrderDialog.class).findViewById(R.id.tv_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                with(OrderListActivity.class, "key_id", 1)).setup().get();
        // A freshly built list screen no longer shows SW0001 under unpaid.
        assertFalse(codes(tab(list, 1)).contains("SW0001"));
        assertEquals("已取消", order("SW0001").getString("paymentStatusString"));

        // TR0002 is paid, so the same taps ask for a refund instead: the order moves to payment
        // status 2 and a toast asks the user to wait.
        OrderDetailActivity paid = detail("TR0002");
        paid.findViewById(R.id.tv_right_title).performClick();
        dialog(CancelOrderDialog.class).findViewById(R.id.tv_submit).performClick();
        idleUntil(paid::isFinishing);
        assertEquals("提交成功，请等待客服人员与您联系", ShadowToast.getTextOfLatestToast());
        assertEquals(2, order("TR0002").getIntValue("paymentStatus"));
    }

    @Test
    public void detailsCallButtonDialsTheBareNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        OrderDetailActivity screen = detail("SW0001");
        // The label puts a prefix before the number, but the dial intent must carry only the
        // number.
        assertEquals("电话咨询: 400-000-0000", text(screen.getWindow().getDecorView(), R.id.tv_phone));
        screen.findViewById(R.id.tv_phone).performClick();
        Intent dial = started(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void resultPagesLeadToTheOrdersOrBack() throws Exception {
        Activity success = Robolectric.setupActivity(SubmitOrdeSuccessActivity.class);
        // See-order opens the order list and finishes the success page.
        success.findViewById(R.id.tv_see_order).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        assertTrue(success.isFinishing());

        // The card success and order fail pages show the text passed as key_name and key_data;
        // retrying from the fail page sets RESULT_OK.
        Activity card = Robolectric.buildActivity(SubmitCardOrdeSuccessActivity.class,
                with(SubmitCardOrdeSuccessActivity.class, "key_name", "游泳月卡")).setup().get();
        assertEquals("游泳月卡", text(card.getWindow().getDecorView(), R.id.tv_name));

        Activity fail = Robolectric.buildActivity(SubmitOrdeFailActivity.class,
                with(SubmitOrdeFailActivity.class, "key_data", "库存不足")).setup().get();
        assertEquals("库存不足", text(fail.getWindow().getDecorView(), R.id.tv_message));
        fail.findViewById(R.id.tv_reset_order).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fail).getResultCode());

        Activity cardFail = Robolectric.setupActivity(SubmitCardOrderFailActivity.class);
        cardFail.findViewById(R.id.tv_next).performClick();
        assertEquals("客服电话null", ShadowToast.getTextOfLatestToast());
    }
}
