/*
 * Part of the stand-in for the app's backend (see StubServer): property and parking bills, the property
 * roster check, the third-party (付费通) bill lookup, and repairs of both flows.
 */
package stubserver;

import static stubserver.Db.d;
import static stubserver.Db.err;
import static stubserver.Db.obj;
import static stubserver.Db.objects;
import static stubserver.Db.ok;
import static stubserver.Db.s;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Handlers over the propertyPayInfos, parkingPayInfos, residents, fftAccounts, repairs and
 * repairExts tables of Db.db. Parking bills are held back while any property bill of the same room
 * is still New, and a room with no parking records answers code 0 rather than a failure. The fft
 * lookup matches an account on contract number and check code, then keeps the bills whose payMonth
 * lies between the dates by string comparison and sums their billAmt into manageCost. Repairs are
 * either created, or with ?id= updated by their owner only, keeping id, userId, sn and createTime.
 */
final class Property {

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/s/propertyPayInfo/search", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("propertyPayInfos", r.body), "payYear+,period+");
            return ok("payInfoList", Db.arr(l), "msg", l.isEmpty() ? "暂无物业费信息" : "");
        });
        m.put("/s/searchParkingPayInfo", Property::parking);
        m.put("/s/propertyPay/validate", r -> Db.db.where("residents", obj("villageId", r.b("villageId"), "building", r.b("building"),
                "room", r.b("room"), "name", r.b("name"), "tel", r.b("tel"))).isEmpty() ? err(-1, "认证失败") : ok());
        m.put("/s/fft/search", Property::fft);
        m.put("/s/repairInfo", Property::repair);
        m.put("/s/repairInfo/update", Property::repair);
        m.put("/s/repairInfo/search", r -> ok("repairInfoList", Db.arr(Db.sort(Db.db.where("repairs",
                Db.merge(r.body.deepCopy(), obj("userId", r.uid()))), r.q("sort")))));
        m.put("/s/repairInfoExt/create", r -> {
            JsonObject x = Db.merge(r.body.deepCopy(), obj("id", Db.db.id("re"), "userId", r.uid(), "status", "New",
                    "createTime", System.currentTimeMillis()));
            JsonObject v = Db.db.find("villages", Db.first(s(x, "villageId"), s(Db.o(x, "village"), "id")));
            if (v == null) return err(-1, "没有该小区");
            x.add("village", v);
            x.addProperty("villageId", s(v, "id"));
            Db.db.t("repairExts").add(x);
            return ok("repairInfoExt", x);
        });
        m.put("/s/repairInfoExt/getByUser", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("repairExts", obj("userId", r.uid())), r.q("sort"));
            return ok("repairInfoExtList", Db.arr(l), "repairInfoList", Db.arr(l));
        });
        m.put("/s/repairInfoExt/comment", r -> {
            JsonObject x = Db.db.find("repairExts", r.q("id"));
            if (x == null || !r.uid().equals(s(x, "userId"))) return err(-1, "报修不存在");
            Db.merge(x, obj("score", (int) d(r.body, "score"), "comment", r.b("comment"), "status", "Comment",
                    "commentTime", System.currentTimeMillis()));
            return ok("repairInfoExt", x);
        });
    }

    /** Parking bills of a room: only once its property fee is paid; code 0 for a room with no parking. */
    private static Object parking(Req r) {
        JsonObject room = obj("villageId", r.b("villageId"), "villageAddressId", r.b("villageAddressId"));
        if (!Db.db.where("propertyPayInfos", Db.merge(room.deepCopy(), obj("status", "New"))).isEmpty()) {
            return ok("msg", "您的物业费尚未缴纳，请先缴纳物业费");
        }
        List<JsonObject> all = Db.db.where("parkingPayInfos", room);
        if (all.isEmpty()) return err(0, "该房屋没有车位，无需缴纳停车费");
        List<JsonObject> unpaid = Db.sort(all.stream().filter(b -> "New".equals(s(b, "status"))).collect(Collectors.toList()), "payYear+,period+");
        return ok("payInfoList", Db.arr(unpaid), "msg", unpaid.isEmpty() ? "暂无停车费信息" : "您还有停车费未缴纳，是否前去缴纳？");
    }

    private static Object fft(Req r) {
        JsonObject acct = Db.db.where("fftAccounts", obj("contractNo", r.b("contractNo"), "checkCode", r.b("checkCode")))
                .stream().findFirst().orElse(null);
        String from = String.valueOf(r.b("startDate")), to = String.valueOf(r.b("endDate"));
        List<JsonObject> bills = acct == null ? java.util.Collections.emptyList() : objects(acct.get("billList")).stream()
                .filter(b -> s(b, "payMonth").compareTo(from) >= 0 && s(b, "payMonth").compareTo(to) <= 0).collect(Collectors.toList());
        if (bills.isEmpty()) return err(-1, "未查询到相关信息");
        JsonObject info = Db.copy(acct);
        info.remove("checkCode");
        info.add("billList", Db.arr(bills));
        info.addProperty("id", Db.db.id("fft"));
        info.addProperty("manageCost", bills.stream().mapToDouble(b -> d(b, "billAmt")).sum());
        info.addProperty("payMonthStart", s(bills.get(0), "payMonth"));
        info.addProperty("payMonthEnd", s(bills.get(bills.size() - 1), "payMonth"));
        return ok("fftPropertyPayInfo", info);
    }

    /** Creates a repair, or with ?id= updates the user's own (its comment). */
    private static Object repair(Req r) {
        JsonObject x = Db.db.find("repairs", r.q("id"));
        if (r.q("id") != null) {
            if (x == null || !r.uid().equals(s(x, "userId"))) return err(-1, "报修不存在");
            Db.merge(x, r.body, "id", "userId", "sn", "createTime");
            if ("Comment".equals(s(x, "status"))) x.addProperty("commentTime", System.currentTimeMillis());
            return ok("repairInfo", x);
        }
        x = Db.merge(r.body.deepCopy(), obj("id", Db.db.id("r"), "sn", "BX" + System.currentTimeMillis(), "userId", r.uid(),
                "status", "New", "createTime", System.currentTimeMillis()));
        JsonObject v = Db.db.find("villages", s(x, "villageId"));
        if (s(x, "villageName") == null && v != null) x.addProperty("villageName", s(v, "name"));
        Db.db.t("repairs").add(x);
        return ok("repairInfo", x);
    }
}
