/*
 * Part of the stand-in for the app's backend (see StubServer): shops (organizations) and their products,
 * group buys with their purchase rules, scores, and orders with their payment states.
 */
package stubserver;

import static stubserver.Db.d;
import static stubserver.Db.err;
import static stubserver.Db.first;
import static stubserver.Db.o;
import static stubserver.Db.obj;
import static stubserver.Db.objects;
import static stubserver.Db.ok;
import static stubserver.Db.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Shop {
    private static final String[] PAY_TYPES = { "Cash", "UnionPay", "AliPay", "WeiXinPay", "Free" };

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/organization/search", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("organizations", r.body), "createTime+");
            return ok("organizationList", Db.arr(l), "organization", l.isEmpty() ? null : l.get(l.size() - 1));
        });
        m.put("/s/organization", Shop::organization);
        m.put("/s/organization/close", r -> {
            JsonObject org = Db.db.find("organizations", r.q("id"));
            if (org == null || !r.uid().equals(s(org, "applicantId"))) return err(-1, "商户不存在");
            org.addProperty("status", "DISABLED");
            r.user.addProperty("type", "NORMALUSER");
            r.user.remove("organization");
            r.user.remove("organizationId");
            return ok();
        });
        m.put("/product/search", r -> ok("productList", Db.arr(Db.db.where("products", r.body))));
        m.put("/product/searchByVillage", r -> ok("productList", Db.arr(Db.db.where("products", obj("type", r.q("type"))).stream()
                .filter(p -> !"NEW".equals(s(p, "status")) && (p.get("villageIds") == null
                        || p.getAsJsonArray("villageIds").contains(Db.GSON.toJsonTree(r.q("id")))))
                .collect(Collectors.toList()))));
        m.put("/product/searchBylocation", Shop::nearby);
        m.put("/product/preferential/search", r -> ok("productPreferentialList", Db.arr(Db.db.t("preferentials"))));
        m.put("/s/product", Shop::saveProduct);
        m.put("/s/product/del", r -> {
            JsonObject p = Db.db.find("products", r.q("id"));
            if (p == null || !java.util.Objects.equals(s(p, "organizationId"), s(r.user, "organizationId"))) return err(-1, "删除失败");
            Db.db.t("products").remove(p);
            return ok();
        });
        m.put("/s/product/update", r -> {
            JsonObject p = Db.db.find("products", r.q("id"));
            return p == null ? err(-1, "商品不存在") : ok("productList", Db.arr(java.util.Collections.singletonList(
                    Db.merge(p, r.body, "id", "organizationId", "organization"))));
        });
        m.put("/s/score", Shop::score);
        m.put("/s/limitProduct/validateByUser", r -> {
            List<JsonObject> l = ordersOf(r.uid(), r.q("productId"));
            if (l.stream().anyMatch(o -> "NEW".equals(s(o, "status")))) return err(-69, "已提交订单，请及时支付");
            long week = System.currentTimeMillis() - 7L * 86400000;
            return l.stream().anyMatch(o -> "FINISH".equals(s(o, "status")) && d(o, "createTime") > week) ? err(-71, "七天内只限购买一件") : ok();
        });
        m.put("/s/freeProduct/validate", r -> ordersOf(r.uid(), r.q("productId")).isEmpty() ? ok() : err(-1, "您已参与抽奖"));
        m.put("/s/freeProduct/validateByUser", r -> ordersOf(r.uid(), r.q("productId")).isEmpty() ? ok() : err(-1, "已领取过"));
        m.put("/s/netpay", Shop::pay);
        m.put("/s/productOrder", Shop::pay);
        m.put("/s/productOrder/create", Shop::pay);
        m.put("/s/netpay/order", r -> {
            JsonObject o = order(r.uid(), r.q("id"));
            return o != null && ("NEW".equals(s(o, "status")) || "FAILED".equals(s(o, "status"))) ? ok("tn", "TN" + s(o, "id")) : err(-1, "订单不能支付");
        });
        m.put("/s/productOrder/search", r -> ok("orderInfoList", Db.arr(Db.sort(orders(Db.merge(r.body.deepCopy(),
                obj("userId", r.uid()))), r.q("sort")))));
        m.put("/s/propertyPayOrder/search", r -> ok("orderInfoList", Db.arr(orders(obj("status", "NEW", "villageId", r.q("villageId"),
                "villageAddressId", r.q("villageAddressId"), "type", first(r.q("type"), "Property"))))));
        m.put("/s/productOrder/update", Shop::updateOrder);
    }

    /** Makes a product whole as the app reads it: its lists never null, its shop embedded. */
    static JsonObject complete(Db db, JsonObject p) {
        for (String k : new String[] { "pics", "preferentialList", "otherList", "groupInfoList", "qaInfoList" }) {
            if (!(p.get(k) instanceof JsonArray)) p.add(k, new JsonArray());
        }
        if (o(p, "topPic") == null && p.getAsJsonArray("pics").size() > 0) p.add("topPic", p.getAsJsonArray("pics").get(0));
        JsonObject org = db.find("organizations", s(p, "organizationId"));
        if (org != null) p.add("organization", org);
        return p;
    }

    private static Object organization(Req r) {
        JsonObject org = Db.db.find("organizations", r.b("id"));
        if (org != null) {
            if (!r.uid().equals(s(org, "applicantId"))) return err(-1, "店铺已存在");
            Db.merge(org, r.body, "id", "applicantId", "status");
            return ok("organization", org);
        }
        for (JsonObject x : Db.db.t("organizations")) {
            boolean live = "NEW".equals(s(x, "status")) || "ACTIVE".equals(s(x, "status"));
            if (live && r.uid().equals(s(x, "applicantId"))) return "NEW".equals(s(x, "status")) ? err(-3, "正在审核中") : err(-1, "店铺已存在");
            if (live && String.valueOf(r.b("name")).equals(s(x, "name"))) return err(-1, "店铺已存在");
        }
        org = Db.merge(r.body.deepCopy(), obj("id", Db.db.id("org"), "applicantId", r.uid(), "status", "NEW",
                "createTime", System.currentTimeMillis()));
        Db.db.t("organizations").add(org);
        return ok("organization", org);
    }

    private static Object nearby(Req r) {
        Double lon = Db.num(r.q("longitude")), lat = Db.num(r.q("latitude"));
        double radius = d(Db.db.config, "nearbyMetres");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : Db.db.where("products", r.body)) {
            JsonObject org = o(p, "organization");
            if (org == null || !"ACTIVE".equals(s(org, "status"))) continue;
            double m = lon == null || lat == null ? 0 : Db.distance(lon, lat, d(org, "longitude"), d(org, "latitude"));
            if (m <= radius) l.add(Db.merge(Db.copy(p), obj("distance", m)));
        }
        return ok("productList", Db.arr(Db.sort(l, "distance+")));
    }

    private static Object saveProduct(Req r) {
        JsonObject org = Db.db.find("organizations", first(r.b("organizationId"), s(r.user, "organizationId")));
        if (org == null || !r.uid().equals(s(org, "applicantId")) || !"ACTIVE".equals(s(org, "status"))) return err(-1, "店铺未开通");
        JsonObject p = Db.db.find("products", r.b("id"));
        if (p == null) {
            p = obj("id", Db.db.id("p"), "createTime", System.currentTimeMillis(), "score", 0);
            Db.db.t("products").add(p);
        } else if (!s(org, "id").equals(s(p, "organizationId"))) {
            return err(-1, "不能修改其他店铺的商品");
        }
        Db.merge(p, r.body, "id", "organization", "score", "createTime");
        p.addProperty("organizationId", s(org, "id"));
        p.addProperty("userId", r.uid());
        return ok("productList", Db.arr(java.util.Collections.singletonList(complete(Db.db, p))));
    }

    private static Object score(Req r) {
        JsonObject key = obj("userId", r.uid(), "objectId", r.q("id"), "type", first(r.q("type"), "Product"));
        Double value = Db.num(r.q("score"));
        if (value == null || value < 1 || value > 5) return err(-1, "评分失败");
        Db.db.t("scores").removeAll(Db.db.where("scores", key));
        Db.db.t("scores").add(Db.merge(key, obj("score", value)));
        double avg = Db.db.where("scores", obj("objectId", r.q("id"))).stream().mapToDouble(x -> d(x, "score")).average().orElse(0);
        JsonObject p = Db.db.find("products", r.q("id"));
        if (p != null) p.addProperty("score", avg);
        return ok("averageScore", avg);
    }

    private static JsonObject order(String uid, String id) {
        JsonObject o = Db.db.find("orders", id);
        return o != null && String.valueOf(uid).equals(s(o, "userId")) ? o : null;
    }

    /** Orders by filter, after unpaid ones older than a day have expired. */
    private static List<JsonObject> orders(JsonObject filter) {
        long day = System.currentTimeMillis() - 86400000L;
        for (JsonObject o : Db.db.t("orders")) {
            if ("NEW".equals(s(o, "status")) && d(o, "createTime") < day) o.addProperty("status", "Expire");
        }
        return Db.db.where("orders", filter);
    }

    /** The user's orders (not cancelled) of a product. */
    private static List<JsonObject> ordersOf(String uid, String productId) {
        return orders(obj("userId", uid)).stream().filter(o -> !"CANCEL".equals(s(o, "status"))
                && (String.valueOf(productId).equals(s(o, "payObjectId")) || objects(o.get("orderProductList")).stream()
                        .anyMatch(op -> String.valueOf(productId).equals(s(o(op, "product"), "id")))))
                .collect(Collectors.toList());
    }

    private static String payType(String v) {
        for (String t : PAY_TYPES) {
            if (t.equalsIgnoreCase(v)) return t;
        }
        return v;
    }

    /** Creates the order of a payment (or takes the user's unpaid one back) and gives its trade number. */
    private static Object pay(Req r) {
        String payType = payType(first(r.q("PayType"), r.b("payType")));
        JsonObject o = order(r.uid(), r.b("id"));
        if (o == null) {
            o = r.body.deepCopy();
            JsonArray bills = new JsonArray();
            for (JsonObject b : objects(first(o.get("propertyPayInfoList"), o.get("propertyPayInfo")))) {
                JsonObject rec = first(Db.db.find("propertyPayInfos", s(b, "id")), Db.db.find("parkingPayInfos", s(b, "id")));
                if (rec == null || !"New".equals(s(rec, "status"))) return err(-1, "账单已缴或不存在");
                bills.add(rec);
            }
            if (bills.size() > 0) {
                JsonObject b = bills.get(0).getAsJsonObject();
                o.addProperty("villageId", s(b, "villageId"));
                o.addProperty("villageAddressId", s(b, "villageAddressId"));
                if (!orders(obj("status", "NEW", "villageAddressId", s(b, "villageAddressId"), "type", s(o, "type"))).isEmpty()) {
                    return err(-1, "该房间已有未支付的订单");
                }
            }
            String product = first(s(o, "payObjectId"), objects(o.get("orderProductList")).stream().map(op -> s(o(op, "product"), "id"))
                    .filter(x -> x != null).findFirst().orElse(null));
            if ("Free".equals(payType) && !ordersOf(r.uid(), product).isEmpty()) return err(-1, "不可重复参加");
            Db.merge(o, obj("id", Db.db.id("o"), "code", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Db.db.id(""),
                    "userId", r.uid(), "createTime", System.currentTimeMillis(), "status", "NEW", "propertyPayInfoList", bills,
                    "propertyPayInfo", bills, "payObjectId", product));
            for (String k : new String[] { "type", "distributionType" }) {
                if (s(o, k) == null) o.addProperty(k, "type".equals(k) ? "GroupBuy" : "Normal");
            }
            if (!(o.get("orderProductList") instanceof JsonArray)) o.add("orderProductList", new JsonArray());
            Db.db.t("orders").add(o);
        }
        o.addProperty("payType", payType);
        if ("Free".equals(payType)) finish(o);
        return ok("tn", "TN" + s(o, "id"), "orderInfo", o);
    }

    private static Object updateOrder(Req r) {
        JsonObject o = order(r.uid(), r.q("id"));
        if (o == null) return err(-1, "订单不存在");
        if (r.b("payType") != null) o.addProperty("payType", payType(r.b("payType")));
        String status = r.b("status");
        if ("FINISH".equals(status) && !"FINISH".equals(s(o, "status"))) {
            finish(o);
        } else if (status != null) {
            o.addProperty("status", status);
        }
        return ok("orderInfo", o);
    }

    /** A paid order: its bills paid, its red packets used, its points spent and earned, its group grown. */
    private static void finish(JsonObject o) {
        long now = System.currentTimeMillis();
        o.addProperty("status", "FINISH");
        o.addProperty("payTime", now);
        for (JsonObject b : objects(o.get("propertyPayInfoList"))) {
            Db.merge(b, obj("status", "Finish", "payTime", now, "payUserId", s(o, "userId"), "payType", s(o, "payType")));
        }
        for (JsonElement id : o.get("bonusIdList") instanceof JsonArray ? o.getAsJsonArray("bonusIdList") : new JsonArray()) {
            JsonObject b = Db.db.find("bonuses", id.isJsonNull() ? null : id.getAsString());
            if (b != null) b.addProperty("status", "Used");
        }
        for (JsonObject op : objects(o.get("orderProductList"))) {
            JsonObject p = Db.db.find("products", s(o(op, "product"), "id"));
            if (p != null) p.addProperty("groupPeopleCnt", (int) (d(p, "groupPeopleCnt") + Math.max(1, d(op, "cnt"))));
        }
        JsonObject u = Db.db.find("users", s(o, "userId"));
        String type = String.valueOf(s(o, "type"));
        double total = d(o, "productTotalCost");
        Db.db.points(u, -100 * d(o, "pointsTotalAmount")
                + (type.startsWith("Property") || type.equals("Parking") ? Db.db.award("PROPERTY_PAY", total, 1)
                        : type.equals("Repair") ? 0 : Db.db.award("GRROUP_BUY", total, 1)));
        Db.db.message(s(o, "userId"), "Order", "订单" + s(o, "code") + "支付成功", s(o, "id"));
    }
}
