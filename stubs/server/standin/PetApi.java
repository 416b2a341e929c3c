/*
 * Stand-in API, pets: the breeds (seed "petKinds") and each user's pets (seed "pets"), added,
 * shown, edited one field at a time and deleted; ids are the server's. The pet list is all the
 * user's pets (the list screen asks for a page but shows one).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PetApi implements ApiServer.Area {
    /** What addPet sends and editPetInfo may change; petId is the breed. */
    private static final String[] FIELDS = {"name", "headPic", "petId", "sex", "birthday", "weight", "height", "sterilized"};

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/userPet/petList.html", call -> {
            JSONObject res = new JSONObject(true);
            res.put("petList", s.list("pets", s.user(call.param("uuid")).getString("uuid")));
            return res;
        });
        s.route("dogwherehome/pet/petListService.html", call -> {
            TreeMap<String, List<JSONObject>> groups = new TreeMap<>();
            for (JSONObject kind : s.list("petKinds")) {
                groups.computeIfAbsent(kind.getString("headLetter"), letter -> new ArrayList<>()).add(kind);
            }
            List<JSONObject> list = new ArrayList<>();
            for (String letter : groups.keySet()) {
                JSONObject group = new JSONObject(true);
                group.put("headLetter", letter);
                group.put("petList", groups.get(letter));
                list.add(group);
            }
            JSONObject res = new JSONObject(true);
            res.put("headLetterList", list);
            res.put("headLetter", new ArrayList<>(groups.keySet()));
            return res;
        });
        s.route("dogwherehome/userPet/addUserPet.html", call -> {
            JSONObject pet = new JSONObject(true);
            pet.put("id", s.nextId());
            pet.put("uuid", s.user(call.param("uuid")).getString("uuid"));
            for (String key : FIELDS) {
                if (call.param(key) == null) {
                    throw new ApiServer.Fail("信息不完整");
                }
                set(s, pet, key, call.param(key));
            }
            s.db.getJSONArray("pets").add(pet);
            return null;
        });
        s.route("dogwherehome/userPet/petDetail.html", call -> {
            JSONObject res = new JSONObject(true);
            res.put("userPet", pet(s, call.param("id")));
            return res;
        });
        s.route("dogwherehome/userPet/updateUserPet.html", call -> {
            JSONObject pet = pet(s, call.param("id"));
            for (String key : FIELDS) {
                if (call.param(key) != null) {
                    set(s, pet, key, call.param(key));
                }
            }
            return null;
        });
        s.route("dogwherehome/userPet/deletePet.html", call -> {
            JSONObject pet = pet(s, call.param("id"));
            if (!pet.getString("uuid").equals(s.user(call.param("uuid")).getString("uuid"))) {
                throw new ApiServer.Fail("宠物不存在");
            }
            s.db.getJSONArray("pets").remove(pet);
            return null;
        });
    }

    /** The pet with this id, or a Fail. */
    static JSONObject pet(ApiServer s, String id) {
        return ApiServer.find(s.list("pets"), id, "宠物不存在");
    }

    /** One field as the app sends it: the breed's id becomes its name, the birthday the age too. */
    private static void set(ApiServer s, JSONObject pet, String key, String value) {
        switch (key) {
            case "petId":
                for (JSONObject kind : s.list("petKinds")) {
                    if (kind.getString("id").equals(value)) {
                        pet.put("bloodLine", kind.getString("name"));
                        return;
                    }
                }
                throw new ApiServer.Fail("品种不存在");
            case "sex":
            case "sterilized":
                pet.put(key, Integer.parseInt(value));
                break;
            case "birthday":
                pet.put(key, Long.parseLong(value));
                LocalDate born = Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalDate();
                pet.put("age", Period.between(born, LocalDate.now()).getYears() + "岁");
                break;
            case "weight":
            case "height":
                pet.put(key, Double.parseDouble(value));
                break;
            default:
                pet.put(key, value);
        }
    }
}
