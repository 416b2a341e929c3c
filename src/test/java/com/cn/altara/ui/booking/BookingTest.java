/*
 * Drives the booking screens end to end under Robolectric against the test's server. Each test
 * opens a section of MainActivity or a booking screen, taps through its dialogs and pop-ups with
 * the helpers below, and then checks both the texts shown and the orders, cards and balances in
 * the server's data. Each click through click() ends in answered(), which waits for OkGo's running
 * calls to reach zero and drains the main looper, so assertions read settled screens. Screens
 * opened by next() are kept in screens and torn down after each test. main holds the MainActivity
 * that section() built last, which sectionNow() and the tests act on.
 */
package com.cn.altara.ui.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.Alipay;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.entity.CommonDayItem;
import com.cn.altara.ui.bath.SubmitBathOrderActivity;
import com.cn.altara.ui.foster.BuyFoodsActivity;
import com.cn.altara.ui.foster.BuyFosterActivity;
import com.cn.altara.ui.foster.FoodsHomeActivity;
import com.cn.altara.ui.foster.SubmitFoodsActivity;
import com.cn.altara.ui.foster.SubmitFosterActivity;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.ui.order.OrderDetailActivity;
import com.cn.altara.ui.order.SubmitOrdeSuccessActivity;
import com.cn.altara.ui.swim.SubmitSwimOrderActivity;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.utils.DateUtil;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Booking a bath, a swim, a foster stay and meals through the screens, against the stand-in. */
public class BookingTest extends StandInTest {
    /**
     * Controllers of the screens built by next(), so that closeScreens() can destroy each of them
     * after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by section() and replaced on each call, so sectionNow() and next(main, …) always act on
     * the newest main screen.
     */
    private MainActivity main;

    @Before
    public void login() {
        // Runs before every test, so each booking starts as user u1 with the server's data for
        // that user.
        login("u1", "13800138000");
        // The flag is saved before any MainActivity is built, so section() opens on the requested
        // page.
        SpManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("key_has_show_home_guide", true);
    }

    /** Lets the app and the stand-in run until no request is under way. */
    private static void answered() throws Exception {
        // Three rounds are run because a callback delivered by idle() can start a follow-up
        // request. Each later round waits that request out, which covers chains of requests up to
        // three deep.
        for (int i = 0; i < 3; i++) {
            idleUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            // Waiting for the calls is not enough: their callbacks are posted to the main looper
            // and only run when it is idled.
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Clicks, then lets the answers come (ButterKnife takes one click a frame). */
    private static void click(View view) throws Exception {
        view.performClick();
        answered();
    }

    /**
     * Looks the view up under root on each call, so it clicks whatever view holds that id at the
     * moment.
     */
    private static void click(View root, int id) throws Exception {
        click(root.findViewById(id));
    }

    private static View dialog() {
        // Reads the most recently created dialog, so it must be called after the click that opens
        // the wanted dialog and before any other dialog appears.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View popup() {
        // Like dialog(), this reads only the latest pop-up window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps, in the open days pop's calendar of this id, the day this many days from today; its midnight. */
    private static long tapDay(int calendar, int fromToday) throws Exception {
        // Builds today's local midnight and then adds the offset. For example, fromToday 2 gives
        // midnight two days ahead, and that value must equal a day item's milliseconds exactly to
        // match.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, fromToday);
        ViewGroup months = popup().findViewById(calendar);
        // Only the odd children of the calendar are read as day lists, starting at index 1 and
        // stepping by 2.
        for (int i = 1; i < months.getChildCount(); i += 2) {
            RecyclerView days = (RecyclerView) months.getChildAt(i);
            BaseQuickAdapter adapter = (BaseQuickAdapter) days.getAdapter();
            for (int position = 0; position < adapter.getItemCount(); position++) {
                // Every item whose milliseconds match is tapped, so a day that appears in two
                // month lists is tapped twice.
                if (((CommonDayItem) adapter.getItem(position)).milliseconds == day.getTimeInMillis()) {
                    tap(days, position);
                }
            }
        }
        // Returned even when no item matched, so callers can build the expected text from it.
        return day.getTimeInMillis();
    }

    /** Taps the rows at these positions of a list (in a dialog). */
    private static void tap(RecyclerView list, int... positions) throws Exception {
        for (int position : positions) {
            // The row must be scrolled into place and laid out before
            // findViewHolderForAdapterPosition can return its holder. Otherwise the holder is null
            // and itemView throws.
            list.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
            click(list.findViewHolderForAdapterPosition(position).itemView);
        }
    }

    /** The main screen showing the drawer's section of this type, loaded; its view. */
    private View section(int type) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("key_type", type);
        // The section type travels as key_type inside the intentData bundle. setup() runs the
        // activity through to resume.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("intentData", extras)).setup().get();
        answered();
        // frame_child holds the fragment of the chosen section, and its root view is what the
        // tests search for ids.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_child).getView();
    }

    /** The main screen, open, switched to the drawer's section of this type; its view. */
    private View sectionNow(int type) throws Exception {
        // Switches the page in place on the existing main screen instead of building a new one.
        // This keeps working after uri.base has been changed.
        main.chanLeftMenu(type, null);
        answered();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_child).getView();
    }

    /** The screen the activity (or its fragment) opened, started with its intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Only starts made for a result are read here. The assert fails the test if the started
        // screen is of another class.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The controller is recorded before the activity is returned, so closeScreens() destroys
        // it even if the test fails later.
        screens.add(Robolectric.buildActivity(type, started.intent).setup());
        return type.cast(screens.get(screens.size() - 1).get());
    }

    /** The pay screens leave EventBus, where they would answer the next test's payments. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Runs through pause, stop and destroy in the order Android calls them.
            screen.pause().stop().destroy();
        }
    }

    /** The screen's result handed back to the one that opened it. */
    private static void back(Activity to, Activity from) {
        // from's own intent is passed as the request intent, and its recorded result code and
        // intent are delivered to to's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Fails unless a screen of this type was started (after those asked for before). */
    private static void opened(Class<? extends Activity> type) {
        Intent started;
        do {
            // Pops started intents until one of this class turns up. If none is left, started is
            // null and getComponent throws, which fails the test.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(type.getName()));
    }

    private JSONObject lastOrder() {
        // Takes the first entry of u1's orders, which the tests treat as the order just submitted.
        return server.list("orders", "u1").get(0);
    }

    @Test
    public void bathForTwoPetsIsPricedAndOrdered() throws Exception {
        View bath = section(3);
        assertEquals("洗澡美容", text(main.getWindow().getDecorView(), R.id.tv_title_center));
        click(bath, R.id.ll_toll_standard);
        // Tapping the toll standard row shows the server's bath priceTip in a dialog.
        assertEquals(server.db.getJSONObject("bath").getString("priceTip"), text(dialog(), R.id.tv_content));
        click(bath, R.id.tv_type);
        click(dialog(), R.id.btnSubmit); // 洗澡
        click(bath, R.id.tv_time);
        // Submitting the time pop-up without picking a slot takes its first free slot.
        click(popup(), R.id.btv_submit); // the first free slot
        click(bath, R.id.tv_pet);
        // Picks the first two pets, whose names are then joined with a comma in tv_pet.
        tap(dialog().findViewById(R.id.rv_sel_pet), 0, 1);
        click(dialog(), R.id.btv_submit);
        assertEquals("旺财,咪咪", text(bath, R.id.tv_pet));
        assertEquals("￥136", text(bath, R.id.tv_service_cost));

        click(bath, R.id.btv_submit);
        Activity submit = next(main, SubmitBathOrderActivity.class);
        assertEquals("洗澡价格", text(submit.getWindow().getDecorView(), R.id.tv_type));
        assertEquals("￥136", text(submit.getWindow().getDecorView(), R.id.tv_count_price));
        click(submit.findViewById(R.id.tv_next));
        // order is read right after submit, while still unpaid. The assert after paying expects
        // the same reference to show paymentStatus 1, so it is the server's own object.
        JSONObject order = lastOrder();
        assertEquals(3, order.getIntValue("type"));
        assertEquals(136.0, order.getDoubleValue("price"), 0);
        assertEquals(0, order.getIntValue("paymentStatus"));
        assertEquals("￥136", text(dialog(), R.id.tv_price));
        // The member balance option is selected by default in the pay dialog.
        assertTrue(dialog().findViewById(R.id.iv_pay_vip).isSelected());

        click(dialog(), R.id.tv_next); // member balance
        View vip = dialog();
        // Sending the code makes the server record it. The next line reads it back from
        // server.codes by this phone and the order's code.
        click(vip, R.id.tv_send_code);
        ((EditText) vip.findViewById(R.id.et_code)).setText(server.codes.get("13800138000/7/" + order.getString("orderCode")));
        click(vip, R.id.tv_submit);
        // Paying finishes the submit screen, but only once the payment answer has been handled,
        // hence the wait.
        idleUntil(submit::isFinishing);
        assertEquals(1, order.getIntValue("paymentStatus"));
        // The balance is kept in hundredths of the price: 136 × 100 = 13600 is taken from a
        // starting balance of 100000.
        assertEquals(100000 - 13600, server.user("u1").getIntValue("balance"));
        opened(SubmitOrdeSuccessActivity.class);
        // Hands the submit screen's result back to main. The bath page is then expected to clear
        // its fields and disable its submit button.
        back(main, submit);
        assertEquals("", text(bath, R.id.tv_type) + text(bath, R.id.tv_pet) + text(bath, R.id.tv_service_cost));
        assertFalse(bath.findViewById(R.id.btv_submit).isEnabled());
    }

    @Test
    public void timePopSubmitsTheSlotOfTheDayLastPickedInItsCalendar() throws Exception {
        View bath = section(3);
        click(bath, R.id.tv_type);
        click(dialog(), R.id.btnSubmit);
        click(bath, R.id.tv_time);
        click(popup(), R.id.iv_sel_days);
        tapDay(R.id.ll_days_30, 1);
        tap(popup().findViewById(R.id.rv_times), 2); // 14:00
        click(popup(), R.id.iv_sel_days);
        long day = tapDay(R.id.ll_days_30, 2);
        click(popup(), R.id.btv_submit);
        // day is midnight of today + 2, and adding 14 × 3,600,000 ms gives 14:00 on that day,
        // formatted as tv_time shows it.
        assertEquals(DateUtil.format(day + 14 * 3600_000L, "MM月dd日 HH:mm"), text(bath, R.id.tv_time));
    }

    @Test
    public void swimIsPricedWithItsOriginalStruckAndPaidByTheUsersCard() throws Exception {
        View swim = section(6);
        click(swim, R.id.ll_toll_standard);
        assertEquals(server.db.getJSONObject("swim").getString("priceTip"), text(dialog(), R.id.tv_content));
        click(swim, R.id.tv_pet);
        tap(dialog().findViewById(R.id.rv_sel_pet), 0);
        click(dialog(), R.id.btv_submit);
        click(swim, R.id.tv_time);
        click(popup(), R.id.btv_submit);
        assertEquals("￥98", text(swim, R.id.tv_service_cost));
        // The discounted price ￥98 and the original ￥128 are shown side by side.
        assertEquals("￥128", text(swim, R.id.tv_service_cost_ori));

        // Takes u1's first card with orderType 1. card is the server's object, so its times field
        // can be read again after paying.
        JSONObject card = server.list("cards", "u1").stream().filter(c -> c.getIntValue("orderType") == 1).findFirst().get();
        int times = card.getIntValue("times");
        click(swim, R.id.btv_submit);
        Activity submit = next(main, SubmitSwimOrderActivity.class);
        assertEquals("游泳价格", text(submit.getWindow().getDecorView(), R.id.tv_type));
        assertEquals("￥128", text(submit.getWindow().getDecorView(), R.id.tv_swim_price_ori).trim());
        click(submit.findViewById(R.id.tv_next));
        assertEquals(1, lastOrder().getIntValue("type"));
        assertEquals(0, lastOrder().getIntValue("paymentStatus"));
        assertEquals(card.getString("cardName") + "(剩余" + times + "次)", text(dialog(), R.id.tv_pay_card));
        // The card row in the pay dialog shows the card's name and its remaining uses, and it must
        // be visible for the tap below.
        assertTrue(dialog().findViewById(R.id.rl_pay_card).isShown());

        View pay = dialog();
        click(pay, R.id.rl_pay_card);
        click(pay, R.id.tv_next);
        assertTrue(submit.isFinishing());
        // Paying by card takes one use off the card the server holds.
        assertEquals(times - 1, card.getIntValue("times"));
        back(main, submit);
        // After the result reaches main, both price fields are cleared.
        assertEquals("", text(swim, R.id.tv_service_cost) + text(swim, R.id.tv_service_cost_ori));
    }

    @Test
    public void fosterStayWithAnAddOnIsOrderedAndTakesTheRoom() throws Exception {
        View foster = section(5);
        // tv_order_vip starts enabled because the room is free for the default one-night stay.
        assertTrue(foster.findViewById(R.id.tv_order_vip).isEnabled());
        click(foster, R.id.ll_toll_standard);
        assertEquals(server.db.getJSONObject("foster").getString("priceIntro"), text(dialog(), R.id.tv_content));
        assertEquals("1晚", text(foster, R.id.tv_count_days));
        click(foster, R.id.tv_pet);
        tap(dialog().findViewById(R.id.rv_sel_pet), 0, 1);
        click(dialog(), R.id.btv_submit);
        click(foster, R.id.ll_house_2);

        // Tapping the second room opens its buy screen, whose data loads after start, hence the
        // extra answered().
        Activity buy = next(main, BuyFosterActivity.class);
        answered();
        View page = buy.getWindow().getDecorView();
        assertEquals("豪华间", text(page, R.id.tv_name));
        // Two pets for one night at ￥298 each: 2 × 298 × 1 = 596.
        assertEquals("1晚 ￥596", text(page, R.id.tv_count_price)); // 298 a pet a night
        ViewGroup services = page.findViewById(R.id.ll_custom_service);
        click(services.getChildAt(0).findViewById(R.id.iv_services)); // 洗澡 ￥60
        // Ticking the first add-on adds its ￥60: 596 + 60 = 656.
        assertEquals("1晚 ￥656", text(page, R.id.tv_count_price));
        click(page, R.id.rl_price);
        // Tapping the price row opens a dialog, which must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(page, R.id.tv_next);
        Activity submit = next(buy, SubmitFosterActivity.class);
        click(submit.findViewById(R.id.tv_submit));
        JSONObject order = lastOrder();
        assertEquals(2, order.getIntValue("type"));
        // The order's price includes the add-on, matching the buy screen's total of ￥656.
        assertEquals(656.0, order.getDoubleValue("price"), 0);
        assertEquals("￥656", text(dialog(), R.id.tv_price));

        click(foster, R.id.tv_pet); // back on the page, the pets again: the room's status for the stay
        click(dialog(), R.id.btv_submit);
        // The new order has taken room 2 for the stay, so the page reports it full, disables that
        // room and leaves room 1 open.
        assertEquals("已满房", text(foster, R.id.tv_order_vip));
        assertFalse(foster.findViewById(R.id.ll_house_2).isEnabled());
        assertTrue(foster.findViewById(R.id.ll_house_1).isEnabled());

        click(foster, R.id.ll_sel_days); // today, the start, to tomorrow: the night before the stay, free
        tapDay(R.id.ll_days, 1);
        click(popup(), R.id.btv_submit);
        assertEquals("立即预订", text(foster, R.id.tv_order_vip));
        // A one-night stay from today to tomorrow does not overlap the booked night, so the room
        // is offered again.
        assertTrue(foster.findViewById(R.id.ll_house_2).isEnabled());
    }

    @Test
    public void screensRefuseMissingChoicesTooManyPetsAndAFullDay() throws Exception {
        View bath = section(3);
        click(bath, R.id.tv_time);
        // Time and pets both require a service type to be picked first.
        assertEquals("请先选择服务类型", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assert cannot pass on the old toast, which carries the
        // same text.
        ShadowToast.reset();
        click(bath, R.id.tv_pet);
        assertEquals("请先选择服务类型", ShadowToast.getTextOfLatestToast());
        click(bath, R.id.tv_type);
        click(dialog(), R.id.btnSubmit);
        click(bath, R.id.tv_pet);
        // Submitting the pet dialog with nothing ticked is refused with a toast.
        click(dialog(), R.id.btv_submit);
        assertEquals("还没有选择宠物哦~", ShadowToast.getTextOfLatestToast());

        // Adds a third pet for u1 in the server's data before the foster page loads, so its pet
        // list has three rows.
        server.db.getJSONArray("pets").add(JSON.parseObject("{\"id\":13,\"uuid\":\"u1\",\"name\":\"豆豆\"}"));
        // section() builds a new main screen here, and main now points at it.
        View foster = section(5);
        click(foster, R.id.tv_pet);
        tap(dialog().findViewById(R.id.rv_sel_pet), 0, 1, 2);
        // Tapping the third pet is refused, because a room takes at most two.
        assertEquals("一个房间最多寄养2只狗哦~", ShadowToast.getTextOfLatestToast());

        click(foster, R.id.ll_sel_days); // today is the start; the stay to today+5 crosses day 3, full
        tapDay(R.id.ll_days, 5);
        assertEquals("该时间段内存在客满情况请重新选择", ShadowToast.getTextOfLatestToast());
        // While the chosen range crosses a full day, the pop-up's submit stays disabled.
        assertFalse(popup().findViewById(R.id.btv_submit).isEnabled());
    }

    /** Picks 美容 in the type picker that the bath page's type field opens. */
    private static void pickGrooming(View bath) throws Exception {
        // Index 1 of the first options column is the one the test names 美容; the picker's value is
        // set directly before submitting.
        click(bath, R.id.tv_type);
        ((NumberPicker) dialog().findViewById(R.id.options1)).setValue(1);
        click(dialog(), R.id.btnSubmit);
    }

    @Test
    public void pagesWhoseRequestsFailedNeitherOrderNorCrash() throws Exception {
        View bath = section(3);
        click(bath, R.id.tv_type);
        click(dialog(), R.id.btnSubmit); // 洗澡
        click(bath, R.id.tv_time);
        click(popup(), R.id.btv_submit);
        click(bath, R.id.tv_pet);
        tap(dialog().findViewById(R.id.rv_sel_pet), 0);
        click(dialog(), R.id.btv_submit);
        // With type, time and pet picked while the server still answers, submit is enabled. This
        // makes the later disabled state a result of the failed request.
        assertTrue(bath.findViewById(R.id.btv_submit).isEnabled());
        System.setProperty("uri.base", "http://127.0.0.1:1/"); // from here on no server answers
        pickGrooming(bath); // its price is asked and doesn't come
        assertEquals("", text(bath, R.id.tv_service_cost));
        // The failed price request leaves the cost empty and submit disabled.
        assertFalse(bath.findViewById(R.id.btv_submit).isEnabled());

        // sectionNow is used because switching pages on the open main screen needs no new request
        // to succeed.
        View groom = sectionNow(4); // no home data: no images, no calendar
        pickGrooming(groom);
        click(groom, R.id.tv_time);
        click(sectionNow(6), R.id.tv_time);
        View foster = sectionNow(5);
        click(foster, R.id.ll_house_1);
        click(foster, R.id.ll_sel_days);
        // None of the taps on the failed pages started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        Bundle food = new Bundle();
        food.putInt("key_id", 2);
        // A food buy screen whose item never loaded.
        Activity buy = Robolectric.buildActivity(BuyFoodsActivity.class, new Intent().putExtra("intentData", food)).setup().get();
        answered();
        click(buy.findViewById(R.id.iv_add));
        click(buy.findViewById(R.id.tv_pet));
        // Tapping add on the unloaded item leaves the quantity at 1.
        assertEquals("1", text(buy, R.id.tv_number));
    }

    @Test
    public void mealsForAFosteredPetArePaidAndListedOnItsStay() throws Exception {
        // Creates a paid foster stay for u1 directly in the server's data. It covers pets 11 and
        // 12 and ends a day from now, so the meal menu accepts orders against it.
        JSONObject stay = server.order(server.user("u1"), "", 2, "寄养·标准间", 336, "12月18日-12月19日");
        stay.put("petIds", "11,12");
        stay.put("endTime", System.currentTimeMillis() + 24 * 3600_000L);
        server.paid(stay, "会员余额");
        Bundle extras = new Bundle();
        extras.putString("key_data", stay.getString("orderCode"));
        // The food home screen is opened with the stay's order code as key_data.
        Activity home = Robolectric.buildActivity(FoodsHomeActivity.class, new Intent().putExtra("intentData", extras)).setup().get();
        answered();
        RecyclerView menu = home.findViewById(R.id.recycler_view);
        // Row 1 of the menu is the item the test names; only its order button is clicked.
        click(menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_next)); // 鸡肉饭, ￥28

        Activity buy = next(home, BuyFoodsActivity.class);
        answered();
        View page = buy.getWindow().getDecorView();
        assertEquals("鸡肉饭", text(page, R.id.tv_name));
        click(page, R.id.iv_add);
        // Adding one more raises the quantity from 1 to 2, at ￥28 each: 2 × 28 = 56.
        assertEquals("￥56", text(page, R.id.tv_count_price));
        click(page, R.id.tv_pet);
        tap(dialog().findViewById(R.id.rv_sel_pet), 0);
        click(dialog(), R.id.btv_submit);
        click(page, R.id.tv_next);
        Activity submit = next(buy, SubmitFoodsActivity.class);
        click(submit.findViewById(R.id.tv_submit));
        JSONObject meal = lastOrder();
        // The meal is saved as its own order, of type 4, priced at the page total.
        assertEquals(4, meal.getIntValue("type"));
        assertEquals(56.0, meal.getDoubleValue("price"), 0);

        // Alipay's outcome is set to success, and the server marks the order paid as its notify
        // would. This happens before paying so the screen's check finds it paid.
        Alipay.paid(true);
        server.paid(meal, "支付宝"); // as Alipay's notify would
        View pay = dialog();
        click(pay, R.id.rl_pay_zfb);
        click(pay, R.id.tv_next);
        idleUntil(submit::isFinishing);
        // On success the submit screen finishes with RESULT_OK and opens the success screen.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        opened(SubmitOrdeSuccessActivity.class);

        Bundle order = new Bundle();
        order.putString("key_id", stay.getString("orderCode"));
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("intentData", order)).setup().get();
        answered();
        // The stay's detail now lists the meal with its quantity, 鸡肉饭x2.
        assertTrue(text(detail.findViewById(R.id.ll_foods), R.id.tv_name).startsWith("鸡肉饭x2"));
    }
}
