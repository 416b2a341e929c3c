/*
 * Stand-in API, fostering: the booking page with its calendar of nights, the rooms' availability
 * over a stay (a house has the seed's rooms a night, less the seed's bookings by other guests and
 * the foster orders not cancelled), the stay's quote with its add-on services, and the order
 * (type 2, unpaid), which books one room for each night of the stay.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FosterApi implements ApiServer.Area {
    private static final long DAY = 24 * 3600_000L;

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/fosterHome/1p1/homeService.html", call -> {
            JSONObject seed = s.db.getJSONObject("foster");
            long begin = BathApi.midnight(System.currentTimeMillis()).getTimeInMillis() + DAY + DAY / 2;
            JSONObject res = new JSONObject(true);
            for (String key : Arrays.asList("bannerList", "introPhotos", "dateNotice", "priceIntro")) {
                res.put(key, seed.get(key));
            }
            res.put("monthList", BathApi.months(60, day -> {
                JSONObject item = new JSONObject(true);
                item.put("status", 2);
                for (Object house : houses(s, day.getTimeInMillis(), day.getTimeInMillis(), "")) {
                    item.put("status", Math.min(item.getIntValue("status"), ((JSONObject) house).getIntValue("status")));
                }
                item.put("timeList", new JSONArray());
                return item;
            }));
            JSONObject homeTime = new JSONObject(true);
            homeTime.put("beginTime", begin);
            homeTime.put("beginTag", "入住");
            homeTime.put("endTime", begin + DAY);
            homeTime.put("endTag", "离店");
            res.put("homeTime", homeTime);
            res.put("houseList", houses(s, begin, begin + DAY, ""));
            return res;
        });

        s.route("dogwherehome/fosterLevel/houseListService.html", call -> {
            JSONObject res = new JSONObject(true);
            res.put("houseList", houses(s, time(call, "beginTime"), time(call, "endTime"), ""));
            return res;
        });

        s.route("dogwherehome/fosterOrder/orderReserveService.html", call -> {
            if ("null".equals(call.param("petId"))) {
                throw new ApiServer.Fail("请先选择宠物");
            }
            List<JSONObject> pets = new ArrayList<>();
            for (JSONObject pet : s.list("pets")) {
                if (Arrays.asList(call.param("petId").split(",")).contains(pet.getString("id"))) {
                    pets.add(pet);
                }
            }
            return quote(s, call, pets, "");
        });

        s.route("dogwherehome/fosterOrder/orderCommitService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject quote = quote(s, call, BathApi.pets(s, user, call.param("petId")), call.param("orderCode"));
            double price = quote.getDoubleValue("price");
            List<String> ids = Arrays.asList(call.param("serviceIds").split(","));
            for (JSONObject service : s.db.getJSONObject("foster").getJSONArray("addServiceList").toJavaList(JSONObject.class)) {
                if (ids.contains(service.getString("id"))) {
                    price += service.getDoubleValue("price");
                }
            }
            JSONObject order = s.order(user, call.param("orderCode"), 2, "寄养·" + quote.getString("houseName"), price,
                    quote.getString("dateBegin") + "-" + quote.getString("dateEnd"));
            for (String key : Arrays.asList("beginTime", "endTime", "houseId", "petIds")) {
                order.put(key, quote.get(key));
            }
            order.put("serviceIds", call.param("serviceIds"));
            return TrainApi.submitted(user, order);
        });

        // a paid stay may order meals, and its pets be watched live
        s.onPaid.put(2, order -> {
            order.put("food", 1);
            order.put("live", 1);
            for (String pet : order.getString("petIds").split(",")) {
                JSONObject live = new JSONObject(true);
                live.put("uuid", order.getString("uuid"));
                live.put("orderId", order.getString("id"));
                live.put("petId", Integer.parseInt(pet));
                live.put("url", s.base() + "static/live/" + order.getString("orderCode") + ".mp4");
                live.put("open", 0);
                s.db.getJSONArray("lives").add(live);
            }
        });
    }

    private static long time(ApiServer.Call call, String name) {
        return Long.parseLong(call.param(name));
    }

    /** The midnights of the nights of a stay from begin to end: at least one. */
    private static List<Long> nights(long begin, long end) {
        List<Long> nights = new ArrayList<>();
        Calendar night = BathApi.midnight(begin);
        do {
            nights.add(night.getTimeInMillis());
            night.add(Calendar.DATE, 1);
        } while (night.getTimeInMillis() < BathApi.midnight(end).getTimeInMillis());
        return nights;
    }

    /** Rooms of house taken on the night starting at midnight, by the seed's guests and by the foster orders (but except). */
    private static int booked(ApiServer s, int house, long night, String except) {
        int rooms = 0;
        for (JSONObject row : s.db.getJSONObject("foster").getJSONArray("booked").toJavaList(JSONObject.class)) {
            Calendar day = BathApi.midnight(System.currentTimeMillis());
            day.add(Calendar.DATE, row.getIntValue("day"));
            if (row.getIntValue("houseId") == house && day.getTimeInMillis() == night) {
                rooms += row.getIntValue("rooms");
            }
        }
        for (JSONObject order : s.list("orders")) {
            if (order.getIntValue("type") == 2 && order.getIntValue("houseId") == house && order.getIntValue("paymentStatus") <= 1
                    && !order.getString("orderCode").equals(except)
                    && nights(order.getLongValue("beginTime"), order.getLongValue("endTime")).contains(night)) {
                rooms++;
            }
        }
        return rooms;
    }

    /** The houses (House), each bookable (status 1) when it has a room free every night of the stay, else full (2). */
    private static JSONArray houses(ApiServer s, long begin, long end, String except) {
        JSONArray houses = new JSONArray();
        for (JSONObject seed : s.db.getJSONObject("foster").getJSONArray("houses").toJavaList(JSONObject.class)) {
            JSONObject house = new JSONObject(true);
            for (String key : Arrays.asList("id", "name", "headPic", "priceTag")) {
                house.put(key, seed.get(key));
            }
            int status = 1;
            for (long night : nights(begin, end)) {
                if (booked(s, seed.getIntValue("id"), night, except) >= seed.getIntValue("rooms")) {
                    status = 2;
                }
            }
            house.put("status", status);
            houses.add(house);
        }
        return houses;
    }

    /** The stay's quote (FosterServicesRes): the house's price a pet a night, its add-ons and gifts; a Fail when it is full. */
    private static JSONObject quote(ApiServer s, ApiServer.Call call, List<JSONObject> pets, String except) {
        if (pets.size() > 2) {
            throw new ApiServer.Fail("一个房间最多寄养2只狗哦~");
        }
        long begin = time(call, "beginTime");
        long end = time(call, "endTime");
        JSONObject house = null;
        for (Object row : houses(s, begin, end, except)) {
            if (((JSONObject) row).getString("id").equals(call.param("houseId"))) {
                house = (JSONObject) row;
            }
        }
        if (house == null || house.getIntValue("status") != 1) {
            throw new ApiServer.Fail("该房间已满房，请重新选择日期");
        }
        JSONObject seed = s.db.getJSONObject("foster");
        double unit = 0;
        for (JSONObject row : seed.getJSONArray("houses").toJavaList(JSONObject.class)) {
            if (row.getIntValue("id") == house.getIntValue("id")) {
                unit = row.getDoubleValue("price");
            }
        }
        JSONObject res = new JSONObject(true);
        res.put("houseId", house.getIntValue("id"));
        res.put("houseName", house.getString("name"));
        res.put("houseHeadPic", house.getString("headPic"));
        res.put("beginTime", begin);
        res.put("endTime", end);
        res.put("dateBegin", BathApi.format(begin, "MM月dd日"));
        res.put("dateEnd", BathApi.format(end, "MM月dd日"));
        res.put("petIds", call.param("petId"));
        res.put("petName", BathApi.names(pets));
        res.put("price", unit * pets.size() * nights(begin, end).size());
        res.put("addServiceList", seed.getJSONArray("addServiceList"));
        res.put("giftList", seed.getJSONArray("giftList"));
        return res;
    }
}
