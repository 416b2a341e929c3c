/*
 * Drives the cinema screens end to end under Robolectric, using the tap, wait and navigation
 * helpers from TrainTest and the login, idleUntil and server members inherited from StandInTest.
 * One test goes from the cinema tab's day list to a seat screen and then pages the posters. One
 * goes from a movie's detail page into the cinema narrowed to that movie. One buys two seats and
 * checks, through the server's stored orders and recorded calls, that submitting twice reuses one
 * order and that its seats stay taken.
 */
package com.cn.altara.ui.movie;

import static com.cn.altara.ui.train.TrainTest.next;
import static com.cn.altara.ui.train.TrainTest.openFromDrawer;
import static com.cn.altara.ui.train.TrainTest.shown;
import static com.cn.altara.ui.train.TrainTest.tap;
import static com.cn.altara.ui.train.TrainTest.tapRow;
import static com.cn.altara.ui.train.TrainTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cn.altara.R;
import com.cn.altara.StandInTest;
import com.cn.altara.ui.main.MainActivity;
import com.cn.altara.utils.PageJumpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The pet cinema (H1-H3): showings by day, a movie's reservation, and tickets bought. */
public class CinemaTest extends StandInTest {

    /**
     * Counts the showings listed under root from the adapter's item count, so rows that are not
     * laid out on screen still count.
     */
    private static int rows(View root) {
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void cinemaShowsEachMoviesShowingsByDay() throws Exception {
        MainActivity main = openFromDrawer(4); // 影院, type 7
        View cinema = main.findViewById(R.id.frame_child);
        // The first poster's title appearing shows that the schedule has loaded, so the day and
        // row counts below are read only after it.
        idleUntil(() -> shownText(cinema, R.id.tv_name).equals("狗狗的使命"));
        RecyclerView days = (RecyclerView) cinema.findViewById(R.id.ll_dates);
        assertEquals(2, days.getAdapter().getItemCount());
        assertEquals(2, rows(cinema)); // today's 14:00 and 19:00
        // Picking the second day swaps the list from today's two showings to that day's single
        // showing, which the next tap opens.
        tapRow(days, 1);
        assertEquals(1, rows(cinema));
        tapRow(cinema.findViewById(R.id.recycler_view), 0);
        BuyMovieTicketActivity buy = next(BuyMovieTicketActivity.class);
        // The seat screen starts at one seat, so the price line shows one seat at this showing's
        // ￥30.
        idleUntil(() -> shownText(buy.getWindow().getDecorView(), R.id.tv_price).equals("1座 ￥30"));
        assertTrue(shownText(buy.getWindow().getDecorView(), R.id.tv_time).endsWith("10:00-11:40"));

        ViewPager posters = (ViewPager) cinema.findViewById(R.id.view_pager);
        posters.setCurrentItem(1, false); // a jump, the next poster shrunk beside the first
        assertEquals("忠犬八公", shownText(cinema, R.id.tv_name));
        // Switching poster also reloads the day strip, which holds a single day for the second
        // movie.
        assertEquals(1, days.getAdapter().getItemCount());
        // Only the page whose left edge sits at the pager's scroll offset is the current one and
        // keeps full size; every other laid-out poster must be scaled to 0.92.
        for (int i = 0; i < posters.getChildCount(); i++) {
            View poster = posters.getChildAt(i);
            assertEquals(poster.getLeft() == posters.getScrollX() ? 1f : 0.92f, poster.getScaleX(), 0);
        }
    }

    @Test
    public void movieDetailReservesIntoThatMoviesShowings() throws Exception {
        login("u1", "13800138000");
        // PageJumpUtils.jump builds the launch intent from a numeric page type and an id string;
        // here it opens the detail of movie "2".
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class,
                PageJumpUtils.jump(RuntimeEnvironment.getApplication(), 11, "2")).setup().get();
        idleUntil(() -> shownText(detail.getWindow().getDecorView(), R.id.tv_name).equals("忠犬八公"));
        assertEquals("¥ 30.00 ／座", shownText(detail.getWindow().getDecorView(), R.id.tv_price));
        // Reserve opens the cinema screen narrowed to this movie, so only its one showing is
        // listed.
        tap(detail.findViewById(R.id.tv_reserve));

        CinemaActivity cinema = next(CinemaActivity.class);
        idleUntil(() -> shownText(cinema.getWindow().getDecorView(), R.id.tv_name).equals("忠犬八公"));
        assertEquals(1, rows(cinema.getWindow().getDecorView()));
    }

    @Test
    public void twoTicketsBoughtTakeTheirSeatsOnce() throws Exception {
        login("u1", "13800138000");
        // The orders already seeded for u1 are counted so the check below can tell whether the two
        // submits created one order or two.
        int seeded = server.list("orders", "u1").size();
        Bundle showing = new Bundle();
        showing.putInt("key_id", 102); // 3 seats left
        // The seat screen reads its showing id from the "intentData" bundle.
        BuyMovieTicketActivity buy = Robolectric.buildActivity(BuyMovieTicketActivity.class,
                new Intent().putExtra("intentData", showing)).setup().get();
        idleUntil(() -> shownText(buy.getWindow().getDecorView(), R.id.tv_price).equals("1座 ￥35"));
        // One tap on add goes from one seat to two and doubles the total: 2 × ￥35 = ￥70.
        tap(buy.findViewById(R.id.iv_add_seat));
        assertEquals("2座 ￥70", shownText(buy.getWindow().getDecorView(), R.id.tv_price));
        tap(buy.findViewById(R.id.tv_next));

        SubmitMovieOrderActivity submit = next(SubmitMovieOrderActivity.class);
        assertEquals("￥35 x 2座", shownText(submit.getWindow().getDecorView(), R.id.tv_price_key));
        tap(submit.findViewById(R.id.tv_next));
        // The pay step opens as a dialog, found through its rl_pay_vip view.
        idleUntil(() -> shown(R.id.rl_pay_vip) != null);
        assertEquals("￥70", shownText(shown(R.id.rl_pay_vip).getRootView(), R.id.tv_price));
        // Closing the pay dialog without paying and then submitting again must not place a second
        // order.
        tap(shown(R.id.iv_close));
        tap(submit.findViewById(R.id.tv_next)); // again, with the order's code
        idleUntil(() -> shown(R.id.rl_pay_vip) != null);

        // Both submits resolve to one order: the last recorded call carries the code of u1's first
        // listed order, and only one order is added to the seeded ones.
        List<JSONObject> orders = server.list("orders", "u1");
        assertEquals(orders.get(0).getString("orderCode"), server.calls.get(server.calls.size() - 1).param("orderCode"));
        assertEquals(seeded + 1, orders.size());
        assertEquals(5, orders.get(0).getIntValue("type"));
        assertEquals(70.0, orders.get(0).getDoubleValue("price"), 0);
        assertEquals(0, orders.get(0).getIntValue("paymentStatus"));

        // A fresh seat screen for the same showing still counts the two unpaid seats as taken, so
        // of the 3 left only 1 remains and adding a second seat is refused with a toast.
        BuyMovieTicketActivity again = Robolectric.buildActivity(BuyMovieTicketActivity.class,
                new Intent().putExtra("intentData", showing)).setup().get();
        idleUntil(() -> shownText(again.getWindow().getDecorView(), R.id.tv_price).equals("1座 ￥35"));
        tap(again.findViewById(R.id.iv_add_seat));
        assertEquals("仅剩1个座位", ShadowToast.getTextOfLatestToast());
    }
}
