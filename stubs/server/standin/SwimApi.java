/*
 * Stand-in API, swimming: the booking page with its time calendar, the price (the seed's price and
 * struck original price times the pets) and the order (type 1, unpaid), which offers a swim card of
 * the user's with uses left.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

public class SwimApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/swim/pool/index.html", call -> BathApi.home(s.db.getJSONObject("swim")));

        s.route("dogwherehome/swim/price/v110/compute.html", call -> BathApi.quote(s, call, s.db.getJSONObject("swim")));

        s.route("dogwherehome/swim/order/v110/save.html", call -> {
            JSONObject res = BathApi.save(s, call, 1, BathApi.quote(s, call, s.db.getJSONObject("swim")));
            res.put("card", OrderApi.withCard(s, s.order(res.getString("orderCode"))).getString("card"));
            return res;
        });
    }
}
