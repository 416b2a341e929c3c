/*
 * Stand-in API, bath and grooming: the booking page with its time calendar, the price (seed's unit
 * price of the type, bath 1 or grooming 2, times the pets) and the order (type 3, unpaid). Also the
 * helpers the swim and foster areas share: calendars (the training's too), the user's chosen pets,
 * a time's quote.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class BathApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/bath/index.html", call -> home(s.db.getJSONObject("bath")));

        s.route("dogwherehome/bath/price/v110/compute.html", call -> quote(s, call, type(s, call)));

        s.route("dogwherehome/bath/order/v110/save.html", call -> save(s, call, 3, quote(s, call, type(s, call))));
    }

    /** The seed's price entry of the call's service type. */
    private static JSONObject type(ApiServer s, ApiServer.Call call) {
        JSONObject type = s.db.getJSONObject("bath").getJSONObject("types").getJSONObject(call.param("type"));
        if (type == null) {
            throw new ApiServer.Fail("请先选择服务类型");
        }
        return type;
    }

    /** A booking page: the seed's object with a calendar of time slots for the next 30 days. */
    static JSONObject home(JSONObject seed) {
        JSONObject res = new JSONObject(true);
        res.putAll(seed);
        res.put("monthList", months(30, BathApi::slots));
        return res;
    }

    /** Days from today on, grouped by month as the app's calendars have them; day makes each day's item from its midnight. */
    static JSONArray months(int days, Function<Calendar, JSONObject> day) {
        JSONArray months = new JSONArray();
        Calendar c = midnight(System.currentTimeMillis());
        JSONObject month = null;
        for (int i = 0; i < days; i++, c.add(Calendar.DATE, 1)) {
            if (month == null || c.get(Calendar.DATE) == 1) {
                month = new JSONObject(true);
                month.put("name", c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
                month.put("status", 1);
                month.put("dayList", new JSONArray());
                months.add(month);
            }
            JSONObject item = day.apply(c);
            item.put("milliseconds", c.getTimeInMillis());
            month.getJSONArray("dayList").add(item);
        }
        return months;
    }

    /** A day of the time pickers: slots from 10:00 to 18:00 every two hours, bookable (1) unless past. */
    static JSONObject slots(Calendar midnight) {
        JSONArray times = new JSONArray();
        int open = 0;
        for (int hour = 10; hour <= 18; hour += 2) {
            long at = midnight.getTimeInMillis() + hour * 3600_000L;
            JSONObject time = new JSONObject(true);
            time.put("milliseconds", at);
            time.put("status", at > System.currentTimeMillis() ? 1 : 0);
            open += time.getIntValue("status");
            times.add(time);
        }
        JSONObject day = new JSONObject(true);
        day.put("status", open > 0 ? 1 : 0);
        day.put("timeList", times);
        return day;
    }

    static Calendar midnight(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The user's pets among ids ("11,12"), or a Fail when there are none or one isn't the user's. */
    static List<JSONObject> pets(ApiServer s, JSONObject user, String ids) {
        List<JSONObject> pets = new ArrayList<>();
        List<String> wanted = Arrays.asList(String.valueOf(ids).split(","));
        for (JSONObject pet : s.list("pets", user.getString("uuid"))) {
            if (wanted.contains(pet.getString("id"))) {
                pets.add(pet);
            }
        }
        if (pets.isEmpty() || pets.size() != wanted.size()) {
            throw new ApiServer.Fail("还没有选择宠物哦~");
        }
        return pets;
    }

    static String names(List<JSONObject> pets) {
        List<String> names = new ArrayList<>();
        for (JSONObject pet : pets) {
            names.add(pet.getString("name"));
        }
        return String.join(",", names);
    }

    /**
     * The quote of a booked time (CalculateSwimPriceRes) for the call's pets: price from unit (the
     * seed's "price", and "originalPrice" where it has one) times the pets; appointment echoed.
     */
    static JSONObject quote(ApiServer s, ApiServer.Call call, JSONObject unit) {
        List<JSONObject> pets = pets(s, s.user(call.param("uuid")), call.param("petIds"));
        long appointment = Long.parseLong(call.param("appointment"));
        if (appointment <= System.currentTimeMillis()) {
            throw new ApiServer.Fail("所选时间不可用");
        }
        double price = unit.getDoubleValue("price") * pets.size();
        JSONObject res = new JSONObject(true);
        res.put("orderName", unit.getString("name"));
        res.put("petIds", call.param("petIds"));
        res.put("petName", names(pets));
        res.put("appointment", appointment);
        res.put("price", price);
        res.put("originalPrice", unit.containsKey("originalPrice") ? unit.getDoubleValue("originalPrice") * pets.size() : price);
        res.put("servicePrice", 0.0);
        res.put("sum", price);
        res.put("originalSum", res.getDoubleValue("originalPrice"));
        return res;
    }

    /** The quote's unpaid order of this type for the user, the quote answered with its code and pay notes. */
    static JSONObject save(ApiServer s, ApiServer.Call call, int type, JSONObject quote) {
        JSONObject user = s.user(call.param("uuid"));
        JSONObject order = s.order(user, call.param("orderCode"), type, quote.getString("orderName"),
                quote.getDoubleValue("sum"), format(quote.getLongValue("appointment"), "MM月dd日 HH:mm"));
        order.put("petIds", quote.getString("petIds"));
        quote.putAll(TrainApi.submitted(user, order));
        return quote;
    }
}
