/*
 * Tests the card purchase path from a card's detail screen, through the buy and submit screens, to
 * payment by Alipay and the card wallet, plus the same screens when no server answers. Screens are
 * built one by one from the intents the previous screen started, and each step waits with
 * idleUntil for its text, dialog or loading state, because click() here only drains the main
 * looper and does not wait for network calls. The SubmitCardOrderActivity controller is destroyed
 * by hand once the payment is done.
 */
package com.cn.altara.ui.card;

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

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.Alipay;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.dialog.SelPayTypeDialog;
import com.cn.altara.ui.order.SubmitCardOrdeSuccessActivity;
import com.cn.altara.ui.user.MyCardListActivity;
import com.cn.altara.utils.PageJumpUtils;
import com.cn.belrovio.base.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a card for a pet, paid by Alipay, and the wallet. */
public class CardTest extends StandInTest {

    /** Clicks a view as the user does; ButterKnife takes the next click after a frame. */
    private static void click(View view) {
        // Unlike the booking tests' click, this does not wait for network calls. Callers wait with
        // idleUntil for the state they need.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Submits the order: the pay dialog opens. */
    private static Dialog submit(Activity screen) throws Exception {
        click(screen.findViewById(R.id.tv_next));
        // Waits until the latest dialog is a showing SelPayTypeDialog, because the order request
        // must complete before the dialog opens.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelPayTypeDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Pays by Alipay in the pay dialog, until Alipay's answer has arrived. */
    private static void payByAlipay(BaseActivity screen, Dialog pay) throws Exception {
        click(pay.findViewById(R.id.rl_pay_zfb));
        click(pay.findViewById(R.id.tv_next));
        // The loading dialog hides once Alipay's answer and the follow-up request are handled.
        idleUntil(() -> !screen.loadingDialog.isShowing());
    }

    @Test
    public void cardForAPetStaysUnpaidByAlipayAndOncePaidIsInTheWallet() throws Exception {
        login("u1", null);
        Intent jump = PageJumpUtils.jump(RuntimeEnvironment.getApplication(), 17, "1");
        Activity detail = Robolectric.buildActivity(CardDetailActivity.class, jump).setup().get();
        // The detail screen's first load ends with the month card selected.
        idleUntil(() -> text(detail, R.id.tv_sel_card_type).equals("已选择: 游泳月卡"));
        click(detail.findViewById(R.id.tv_change_card));
        Dialog types = ShadowDialog.getLatestDialog();
        // Child 1 of the card type list is picked, which the next assert prices at ￥798.
        click(((ViewGroup) types.findViewById(R.id.ll_card_types)).getChildAt(1));
        click(types.findViewById(R.id.tv_submit));
        assertEquals("￥798", text(detail, R.id.tv_price));
        click(detail.findViewById(R.id.tv_submit));

        // BuyCardActivity is built from the intent the detail screen started.
        Activity buy = Robolectric.buildActivity(BuyCardActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(buy, R.id.tv_name).equals("游泳季卡"));
        click(buy.findViewById(R.id.tv_next));
        // Going on without a pet is refused with a toast.
        assertEquals("还没有选择宠物哦~", ShadowToast.getTextOfLatestToast());
        click(buy.findViewById(R.id.tv_pet));
        // The pet dialog fills its list only after its request returns.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_sel_pet) != null);
        RecyclerView pets = ShadowDialog.getLatestDialog().findViewById(R.id.rv_sel_pet);
        click(pets.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("旺财", text(buy, R.id.tv_pet));
        click(buy.findViewById(R.id.tv_next));

        Intent next = shadowOf(buy).getNextStartedActivityForResult().intent;
        ActivityController<SubmitCardOrderActivity> controller = Robolectric.buildActivity(SubmitCardOrderActivity.class, next).setup();
        BaseActivity submit = controller.get();
        // Clears the starts made while setting up the submit screen, so the null check after the
        // first payment only sees starts caused by paying.
        shadowOf(submit).clearNextStartedActivities();
        // The first payment runs before Alipay is set to succeed. The order is created but stays
        // unpaid, no screen is opened and u1 still has only 2 cards.
        payByAlipay(submit, submit(submit));
        JSONObject order = server.list("orders").get(0);
        // The fields are joined into one string so one assert checks the type, name, price and
        // payment status together.
        assertEquals("7 游泳季卡 798.0 0", order.getString("type") + " " + order.getString("name") + " "
                + order.getString("price") + " " + order.getString("paymentStatus"));
        assertNull(shadowOf(submit).getNextStartedActivity());
        assertEquals(2, server.list("cards", "u1").size());

        // The second attempt opens the pay dialog again for the same order. Alipay is set to
        // succeed and the server marks the order paid before paying.
        Dialog pay = submit(submit);
        Alipay.paid(true);
        server.paid(server.list("orders").get(0), "支付宝"); // as Alipay's notify would
        payByAlipay(submit, pay);
        // Success is reported by starting the success screen, which is then built from that
        // intent.
        idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        Activity success = Robolectric.buildActivity(SubmitCardOrdeSuccessActivity.class,
                shadowOf(submit).getNextStartedActivity()).setup().get();
        controller.pause().stop().destroy(); // it leaves EventBus
        assertEquals("游泳季卡 请到店激活", text(success, R.id.tv_name) + " " + text(success, R.id.tv_notice));

        Activity wallet = Robolectric.buildActivity(MyCardListActivity.class,
                PageJumpUtils.jump(RuntimeEnvironment.getApplication(), 19, "")).setup().get();
        RecyclerView cards = wallet.findViewById(R.id.recycler_view);
        // Waits for at least 3 cards, the 2 held before plus the new one, and for rows to be laid
        // out.
        idleUntil(() -> cards.getAdapter().getItemCount() >= 3 && cards.getChildCount() > 0);
        // Position 0 is expected to be the new card, still not activated.
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("游泳季卡 旺财 柯基 卡片状态: 未激活", text(card, R.id.tv_name) + " " + text(card, R.id.tv_pet_name)
                + " " + text(card, R.id.tv_pet_kind) + " " + text(card, R.id.tv_status));
    }

    @Test
    public void cardScreensWhoseRequestFailedTakeTheirTaps() throws Exception {
        login("u1", null);
        System.setProperty("uri.base", "http://127.0.0.1:1/"); // nothing listens there
        Intent jump = PageJumpUtils.jump(RuntimeEnvironment.getApplication(), 17, "1");
        BaseActivity detail = Robolectric.buildActivity(CardDetailActivity.class, jump).setup().get();
        // The failed load still hides the loading dialog.
        idleUntil(() -> !detail.loadingDialog.isShowing());
        click(detail.findViewById(R.id.tv_submit));
        // With nothing loaded, submit on the detail screen starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        Bundle card = new Bundle();
        card.putInt("key_id", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyCardActivity.class).putExtra("intentData", card);
        BaseActivity buy = Robolectric.buildActivity(BuyCardActivity.class, intent).setup().get();
        idleUntil(() -> !buy.loadingDialog.isShowing());
        click(buy.findViewById(R.id.tv_pet));
        click(buy.findViewById(R.id.tv_next));
        // The buy screen still refuses to go on without a pet after its load failed.
        assertEquals("还没有选择宠物哦~", ShadowToast.getTextOfLatestToast());
    }
}
