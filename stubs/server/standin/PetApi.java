/* Stand-in API, pets: the user's pets (all of them: the pet list asks for a page but shows one). */
package standin;

import com.alibaba.fastjson.JSONObject;

public class PetApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/userPet/petList.html", call -> {
            JSONObject res = new JSONObject(true);
            res.put("petList", s.list("pets", s.user(call.param("uuid")).getString("uuid")));
            return res;
        });
    }
}
