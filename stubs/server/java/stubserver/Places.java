/*
 * Part of the stand-in for the app's backend (see StubServer): geography, estates and their rooms, the
 * user's addresses, door keys and doors, and the residency authentication of houses with their members.
 */
package stubserver;

import static stubserver.Db.d;
import static stubserver.Db.err;
import static stubserver.Db.first;
import static stubserver.Db.o;
import static stubserver.Db.obj;
import static stubserver.Db.ok;
import static stubserver.Db.s;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Places {

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/province/search", r -> ok("provinceList", places("provinces", r)));
        m.put("/city/search", r -> ok("cityList", places("cities", r)));
        m.put("/district/search", r -> ok("districtList", places("districts", r)));
        m.put("/street/search", r -> ok("streetList", places("streets", r)));
        m.put("/village/search", Places::villages);
        m.put("/villageAddress/search", r -> ok("addressList", Db.arr(Db.sort(Db.db.where("villageAddresses", r.body), r.q("sort")))));
        m.put("/s/villageFunc/search", r -> {
            JsonObject v = Db.db.find("villages", first(r.b("villageId"), r.q("villageId")));
            return v == null ? err(-1, "没有该小区") : ok("villageFuncList", v.get("funcList"));
        });
        m.put("/s/userAddress/get", r -> ok("userAddressList", Db.arr(mine(r))));
        m.put("/s/userAddress/getDefault", r -> ok("userAddress",
                mine(r).stream().filter(a -> d(a, "isDefault") == 1).findFirst().orElse(null)));
        m.put("/s/userAddress/add", Places::addAddress);
        m.put("/s/userAddress/update", r -> {
            JsonObject a = mineById(r);
            if (a == null) return err(-1, "地址不存在");
            JsonObject patch = r.body.deepCopy();
            if (o(patch, "villageAddress") == null) patch.remove("villageAddress");
            return ok("userAddress", complete(Db.db, Db.merge(a, patch, "id", "userId", "type", "isDefault")));
        });
        m.put("/s/userAddress/delete", r -> Db.db.t("addresses").remove(mineById(r)) ? ok() : err(-1, "地址不存在"));
        m.put("/s/userAddress/setDefault", r -> {
            JsonObject a = mineById(r);
            if (a == null) return err(-1, "地址不存在");
            mine(r).forEach(x -> x.addProperty("isDefault", x == a ? 1 : 0));
            return ok();
        });
        m.put("/s/opendoor/key/apply", Places::applyKey);
        m.put("/s/opendoor/apply/get", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("doorValidates", obj("userId", r.uid(), "villageId", r.q("villageId"),
                    "building", r.q("building"), "room", r.q("room"), "status", r.q("status"))), "createTime+");
            return ok("villageDoorValidateList", Db.arr(l), "villageDoorValidate", l.isEmpty() ? null : l.get(l.size() - 1));
        });
        m.put("/s/opendoor/door/get", r -> {
            boolean key = mine(r).stream().map(a -> o(a, "villageAddress")).anyMatch(va -> va != null
                    && "ACTIVE".equals(s(va, "doorKeyStatus")) && Db.sameRoom(va, obj("villageId", r.q("villageId"),
                            "building", r.q("building"), "room", s(va, "room"))));
            List<JsonObject> doors = Db.db.where("doors", obj("villageId", r.q("villageId"))).stream()
                    .filter(x -> x.get("building") == null || s(x, "building").equals(r.q("building"))).collect(Collectors.toList());
            return ok("villageDoorList", Db.arr(key ? doors : new ArrayList<>()));
        });
        m.put("/s/opendoor/history/add", r -> {
            Db.db.t("doorHistory").add(obj("id", Db.db.id("h"), "userId", r.uid(), "villageDoorId", r.q("villageDoorId"),
                    "openTime", r.q("openTime")));
            return ok();
        });
        m.put("/s/villageAuthUser/get", Places::authState);
        m.put("/s/villageAuthUser/apply", Places::applyAuth);
        m.put("/s/villageAuthUser/getAll", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("authUsers", obj("userId", r.uid())), "createTime+");
            return ok("authUserList", Db.arr(l), "memberUserList", Db.arr(members(r.uid(), obj())),
                    "authUser", l.isEmpty() ? null : l.get(l.size() - 1));
        });
        m.put("/s/villageAuthUser/searchOwner", r -> {
            List<JsonObject> l = owned(r.uid(), r.body);
            return l.isEmpty() ? err(-25, "您还不是户主") : ok("authUserList", Db.arr(l), "authUser", l.get(0),
                    "memberUserList", Db.arr(members(r.uid(), r.body)));
        });
        m.put("/s/villageAuthUser", Places::addMember);
        m.put("/s/villageAuthUser/verify", r -> {
            JsonObject x = Db.db.find("authUsers", first(r.q("id"), r.b("id")));
            if (x == null || !ownsHouseOf(r.uid(), x) || !"New".equals(s(x, "status"))) return err(-1, "无权审核");
            x.addProperty("status", first(first(r.q("status"), r.b("status")), "ACTIVE"));
            Db.db.message(s(x, "userId"), "Authentication", "ACTIVE".equals(s(x, "status")) ? "户主已通过您的住户认证" : "户主未通过您的住户认证", s(x, "id"));
            return ok("authUser", x);
        });
        m.put("/s/villageAuthUser/del", r -> {
            JsonObject x = Db.db.find("authUsers", first(r.q("id"), r.b("id")));
            if (x == null || !(ownsHouseOf(r.uid(), x) || r.uid().equals(s(x, "userId")))) return err(-1, "无权删除");
            Db.db.t("authUsers").remove(x);
            return ok();
        });
    }

    private static Object places(String table, Req r) {
        return Db.arr(Db.db.where(table, r.body).stream().map(p -> Db.db.place(table, s(p, "id"))).collect(Collectors.toList()));
    }

    private static Object villages(Req r) {
        Double lon = Db.num(r.q("longitude")), lat = Db.num(r.q("latitude"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : Db.db.where("villages", r.body)) {
            JsonObject c = Db.copy(v);
            if (lon != null && lat != null) {
                c.addProperty("distance", Db.distance(lon, lat, d(v, "centerLongitude"), d(v, "centerLatitude")));
            }
            l.add(c);
        }
        return ok("villageList", Db.arr(lon != null && lat != null ? Db.sort(l, "distance+") : l));
    }

    private static List<JsonObject> mine(Req r) {
        return Db.db.where("addresses", obj("userId", r.uid()));
    }

    private static JsonObject mineById(Req r) {
        return mine(r).stream().filter(a -> s(a, "id").equals(r.q("id"))).findFirst().orElse(null);
    }

    private static Object addAddress(Req r) {
        JsonObject a = r.body.deepCopy();
        List<JsonObject> mine = mine(r);
        boolean isDefault = mine.isEmpty() || d(a, "isDefault") == 1;
        if (isDefault) mine.forEach(x -> x.addProperty("isDefault", 0));
        a.addProperty("id", Db.db.id("a"));
        a.addProperty("userId", r.uid());
        a.addProperty("isDefault", isDefault ? 1 : 0);
        if (o(a, "villageAddress") != null) o(a, "villageAddress").remove("doorKeyStatus");
        Db.db.t("addresses").add(complete(Db.db, a));
        return ok("userAddress", a);
    }

    /**
     * Makes an address whole as the app reads it: the estate's own record, the room with its key state,
     * and province, city, district and street (from the estate, else from the street picked) never null.
     */
    static JsonObject complete(Db db, JsonObject a) {
        JsonObject v = db.find("villages", first(s(a, "villageId"), s(o(a, "village"), "id")));
        JsonObject va = o(a, "villageAddress");
        if (v != null) {
            a.addProperty("villageId", s(v, "id"));
            a.add("village", v);
            if (s(a, "villageName") == null) a.addProperty("villageName", s(v, "name"));
        }
        if (va != null && db.find("villageAddresses", s(va, "id")) != null) {
            JsonObject room = db.find("villageAddresses", s(va, "id")).deepCopy();
            room.addProperty("doorKeyStatus", first(s(va, "doorKeyStatus"), "New"));
            a.add("villageAddress", room);
            a.addProperty("hasDoorOpenFunc", v == null ? 0 : (int) d(v, "hasOpenDoorFunc"));
        }
        if (s(a, "type") == null) a.addProperty("type", v == null ? "NORMAL" : va == null ? "VILLAGE" : "AUTH");
        JsonObject st = db.place("streets", v != null && o(v, "neighborhood") != null
                ? s(o(o(v, "neighborhood"), "street"), "id") : first(s(a, "streetId"), s(o(a, "street"), "id")));
        if (st != null) {
            a.add("street", st);
            a.add("district", o(st, "district"));
            a.add("city", o(o(st, "district"), "city"));
            a.add("province", o(o(o(st, "district"), "city"), "province"));
        }
        for (String k : new String[] { "province", "city", "district", "street" }) {
            if (o(a, k) == null) a.add(k, new JsonObject());
            if (s(o(a, k), "id") != null) a.addProperty(k + "Id", s(o(a, k), "id"));
        }
        if (o(o(a, "city"), "province") == null) o(a, "city").add("province", o(a, "province"));
        return a;
    }

    private static Object applyKey(Req r) {
        JsonObject x = Db.merge(r.body.deepCopy(), obj("id", Db.db.id("k"), "userId", r.uid(), "status", "Apply",
                "createTime", System.currentTimeMillis()));
        if (Db.db.where("doorValidates", obj("userId", r.uid(), "status", "Apply")).stream().anyMatch(v -> Db.sameRoom(v, x))) {
            return err(-1, "钥匙申请审核中");
        }
        Db.db.t("doorValidates").add(x);
        for (JsonObject a : mine(r)) {
            if (Db.sameRoom(o(a, "villageAddress"), x)) o(a, "villageAddress").addProperty("doorKeyStatus", "Apply");
        }
        return ok("villageDoorValidate", x);
    }

    private static boolean sameHouse(JsonObject x, JsonObject y) {
        return String.valueOf(s(x, "villageId")).equals(s(y, "villageId")) && (s(x, "villageAddressId") != null
                ? s(x, "villageAddressId").equals(s(y, "villageAddressId")) : String.valueOf(s(x, "address")).equals(s(y, "address")));
    }

    private static List<JsonObject> owned(String uid, JsonObject filter) {
        return Db.db.where("authUsers", Db.merge(filter.deepCopy(), obj("userId", uid, "type", "Owner", "status", "ACTIVE")));
    }

    private static boolean ownsHouseOf(String uid, JsonObject x) {
        return owned(uid, obj()).stream().anyMatch(h -> sameHouse(h, x));
    }

    private static List<JsonObject> members(String uid, JsonObject filter) {
        List<JsonObject> houses = owned(uid, filter);
        return Db.db.t("authUsers").stream().filter(x -> !"Owner".equals(s(x, "type")) && houses.stream().anyMatch(h -> sameHouse(h, x)))
                .collect(Collectors.toList());
    }

    /** The record this request's house is about: {villageId, villageAddressId | address}. */
    private static JsonObject house(JsonObject body) {
        JsonObject h = body.deepCopy();
        String room = first(s(h, "villageAddressId"), s(o(h, "villageAddress"), "id"));
        if (room != null && Db.db.find("villageAddresses", room) != null) {
            h.addProperty("villageAddressId", room);
            h.add("villageAddress", Db.db.find("villageAddresses", room).deepCopy());
        } else {
            h.remove("villageAddressId");
            h.add("villageAddress", JsonNull.INSTANCE);
        }
        return h;
    }

    private static JsonObject latest(String uid, JsonObject house) {
        return Db.db.where("authUsers", obj("userId", uid)).stream().filter(x -> sameHouse(house, x))
                .max(Comparator.comparingDouble(x -> d(x, "createTime"))).orElse(null);
    }

    private static JsonObject owner(JsonObject house) {
        return Db.db.where("authUsers", obj("type", "Owner", "status", "ACTIVE")).stream().filter(x -> sameHouse(house, x))
                .findFirst().orElse(null);
    }

    private static Object authState(Req r) {
        String p = r.b("param");
        JsonObject h = house(obj("villageId", r.b("villageId"), "villageAddressId", p, "address", p));
        if (s(h, "villageAddressId") != null) h.remove("address");
        JsonObject x = latest(r.uid(), h);
        if (x != null) {
            return "ACTIVE".equals(s(x, "status")) ? ok() : "New".equals(s(x, "status")) ? err(-23, "认证审核中") : err(-26, "认证未通过");
        }
        return owner(h) != null ? err(-27, "该房屋已被他人认证") : err(-25, "尚未认证");
    }

    private static Object applyAuth(Req r) {
        JsonObject h = house(r.body);
        JsonObject mine = latest(r.uid(), h), owner = owner(h);
        if (mine != null && "ACTIVE".equals(s(mine, "status"))) return err(-24, "已认证");
        if (mine != null && "New".equals(s(mine, "status"))) return err(-23, "认证审核中");
        boolean asOwner = !"FamilyMember".equals(s(h, "type")) && !"Renter".equals(s(h, "type"));
        if (asOwner && owner != null) return err(-27, "该房屋已被他人认证");
        if (!asOwner && owner == null) return err(-28, "该房屋还没有户主认证");
        Db.merge(h, obj("id", Db.db.id("au"), "userId", r.uid(), "type", asOwner ? "Owner" : s(h, "type"), "status", "New",
                "createTime", System.currentTimeMillis()));
        Db.db.t("authUsers").add(h);
        return ok("authUser", h);
    }

    /** The owner of a house adds a member (by mobile): active at once. */
    private static Object addMember(Req r) {
        JsonObject h = house(r.body);
        if (!ownsHouseOf(r.uid(), h)) return err(-28, "您不是该房屋的户主");
        JsonObject u = Db.db.userByPhone(first(s(h, "tel"), s(h, "mobile")));
        if (u == null) return err(-8, "该手机号未注册");
        Db.merge(h, obj("id", Db.db.id("au"), "userId", s(u, "id"), "userName", first(s(o(u, "userProfile"), "realname"), s(u, "mobile")),
                "type", first(s(h, "type"), "FamilyMember"),
                "status", "ACTIVE", "createTime", System.currentTimeMillis()));
        Db.db.t("authUsers").add(h);
        Db.db.message(s(u, "id"), "Authentication", "您已被添加为家庭成员", s(h, "id"));
        return ok("authUser", h);
    }
}
