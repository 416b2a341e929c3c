/* Stand-in API, orders: the user's orders of a payment status (-1 for all), newest first, a page at a time. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/order/orderListService.html", call -> {
            String status = call.param("paymentStatus");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : s.list("orders", s.user(call.param("uuid")).getString("uuid"))) {
                if ("-1".equals(status) || order.getString("paymentStatus").equals(status)) {
                    rows.add(order);
                }
            }
            return ApiServer.page(call, "orderList", rows);
        });
    }
}
