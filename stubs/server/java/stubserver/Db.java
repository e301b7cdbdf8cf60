/*
 * Part of the stand-in for the app's backend (see StubServer): the state in memory, made from the seed, and
 * the JSON helpers the endpoints share (the {"code":1,...} envelope, the search filter, sorting).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Db {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static Db db;

    final JsonObject config;
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;

    Db(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
            t(e.getKey()).addAll(objects(e.getValue()));
        }
        for (JsonObject u : t("users")) {
            passwords.put(s(u, "id"), s(u, "password"));
            u.remove("password");
            if (u.has("organizationId")) u.add("organization", find("organizations", s(u, "organizationId")));
        }
        for (JsonObject v : t("villages")) {
            int i = 0;
            for (JsonObject b : objects(v.remove("buildings"))) {
                i++;
                for (JsonElement room : b.getAsJsonArray("rooms")) {
                    t("villageAddresses").add(obj("id", s(v, "id") + "-b" + i + "-" + room.getAsString(), "villageId",
                            s(v, "id"), "building", s(b, "name"), "room", room.getAsString(), "doorKeyStatus", "New"));
                }
            }
            v.add("neighborhood", obj("id", "n-" + s(v, "id"), "name", s(v, "name"), "street", place("streets", s(v, "streetId"))));
            for (String k : new String[] { "funcList", "telInfoList", "telOpenDoorList" }) {
                if (!v.has(k)) v.add(k, new JsonArray());
            }
        }
        for (JsonObject c : t("categories")) {
            if (c.has("parentId")) c.add("parent", find("categories", s(c, "parentId")).deepCopy());
        }
        for (JsonObject p : t("news")) {
            p.add("topCategory", find("categories", s(p, "topCategoryId")));
            p.add("subCategory", find("categories", s(p, "subCategoryId")));
        }
        for (JsonObject p : t("products")) Shop.complete(this, p);
        for (JsonObject a : t("addresses")) Places.complete(this, a);
    }

    List<JsonObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject find(String table, String id) {
        for (JsonObject o : t(table)) {
            if (id != null && id.equals(s(o, "id"))) return o;
        }
        return null;
    }

    /** The records of a table that the search body selects (see matches). */
    List<JsonObject> where(String table, JsonObject filter) {
        return t(table).stream().filter(o -> matches(o, filter)).collect(Collectors.toList());
    }

    String id(String prefix) {
        return prefix + (++seq);
    }

    JsonObject userByToken(String token) {
        return token == null ? null : find("users", sessions.get(token));
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : t("users")) {
            if (phone != null && phone.equals(s(u, "mobile"))) return u;
        }
        return null;
    }

    /** A new session for a registered phone, or null. */
    String login(String phone) {
        JsonObject u = userByPhone(phone);
        if (u == null) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s(u, "id"));
        return token;
    }

    /** The user as the app reads it, with today's sign-in state. */
    JsonObject user(JsonObject u) {
        u.addProperty("isSignToday", LocalDate.now().toEpochDay() == (long) d(u, "signDay") ? 1 : 0);
        return u;
    }

    void points(JsonObject u, double add) {
        u.addProperty("points", Math.round(d(u, "points") + add));
    }

    /** Points a rule of this type gives for an amount (or the nth day of a sign-in run); 0 without an enabled rule. */
    double award(String type, double amount, int nth) {
        for (JsonObject r : t("pointsRules")) {
            if (type.equals(s(r, "type")) && d(r, "status") == 1) {
                if (d(r, "getPointsType") == 2) return Math.round(amount * d(r, "percentPoinst"));
                if (d(r, "stepPoints") > 0) return Math.min(d(r, "startPoints") + d(r, "stepPoints") * (nth - 1), d(r, "endPoints"));
                return d(r, "fixedPoints");
            }
        }
        return 0;
    }

    void message(String userId, String type, String content, String objectId) {
        t("messages").add(obj("id", id("m"), "userId", userId, "type", type, "content", content, "objectId", objectId,
                "createTime", System.currentTimeMillis(), "flag", 0, "telList", new JsonArray()));
    }

    /** Geography with its parents: streets -> district -> city -> province. */
    JsonObject place(String table, String id) {
        JsonObject o = find(table, id);
        if (o == null) return null;
        o = o.deepCopy();
        String[][] up = { { "streets", "districtId", "districts", "district" }, { "districts", "cityId", "cities", "city" },
                { "cities", "provinceId", "provinces", "province" } };
        for (String[] g : up) {
            if (g[0].equals(table)) o.add(g[3], place(g[2], s(o, g[1])));
        }
        return o;
    }

    boolean review(String table, String id, String status, String reason) {
        JsonObject o = find(table, id);
        if (o == null) return false;
        o.addProperty("status", status);
        String uid = s(o, "userId");
        switch (table) {
        case "doorValidates":
            o.addProperty("failedReason", reason);
            for (JsonObject a : where("addresses", obj("userId", uid))) {
                if (sameRoom(o(a, "villageAddress"), o)) o(a, "villageAddress").addProperty("doorKeyStatus", status);
            }
            message(uid, "DoorKey", "ACTIVE".equals(status) ? "您的钥匙申请已通过" : "您的钥匙申请未通过：" + reason, id);
            break;
        case "authUsers":
            o.addProperty("failedReason", reason);
            message(uid, "Authentication", "ACTIVE".equals(status) ? "您的住户认证已通过" : "您的住户认证未通过：" + reason, id);
            break;
        case "organizations":
            uid = s(o, "applicantId");
            o.addProperty("rejectReason", reason);
            JsonObject u = find("users", uid);
            if ("ACTIVE".equals(status)) {
                u.addProperty("type", "BUSINESSUSER");
                u.addProperty("organizationId", id);
                u.add("organization", o);
            }
            message(uid, "BusinessAuthentication", "ACTIVE".equals(status) ? "您的商户申请已通过" : "您的商户申请未通过：" + reason, id);
            break;
        default: // repairs, repairExts
            o.addProperty(status.substring(0, 1).toLowerCase() + status.substring(1) + "Time", System.currentTimeMillis());
            if ("Accept".equals(status) && "repairExts".equals(table)) o.add("repairWorker", config.get("repairWorker"));
            message(uid, "PropertyRepair", "您的报修" + (reason == null ? "" : reason), id);
        }
        return true;
    }

    /** Whether a room (villageAddress) is the one a request names by villageId, building and room. */
    static boolean sameRoom(JsonObject va, JsonObject x) {
        return va != null && s(va, "villageId") != null && s(va, "villageId").equals(s(x, "villageId"))
                && Objects.equals(s(va, "building"), s(x, "building")) && Objects.equals(s(va, "room"), s(x, "room"));
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<JsonObject> objects(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray()) {
                if (e.isJsonObject()) l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    /** A shallow copy, to add what one answer needs without touching the record. */
    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        o.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        return c;
    }

    static <T> T first(T a, T b) {
        return a != null ? a : b;
    }

    static JsonArray arr(Collection<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** The envelope of a success: {"code":1, key: value, ...}. */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("code", 1);
        return o;
    }

    static JsonObject err(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** Copies the keys of from into to, but not the keys named in keep. */
    static JsonObject merge(JsonObject to, JsonObject from, String... keep) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!java.util.Arrays.asList(keep).contains(e.getKey())) to.add(e.getKey(), e.getValue());
        }
        return to;
    }

    /**
     * The search DSL: every key of the filter must equal the record's value (numbers by value), or, for a
     * string starting with '?', be found in it as a regular expression. Null values filter nothing.
     */
    static boolean matches(JsonObject o, JsonObject filter) {
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            if (e.getValue().isJsonNull() || !e.getValue().isJsonPrimitive()) continue;
            String want = e.getValue().getAsString();
            String have = s(o, e.getKey());
            if (want.startsWith("?")) {
                if (have == null || !Pattern.compile(want.substring(1), Pattern.CASE_INSENSITIVE).matcher(have).matches()) return false;
            } else if (!want.equals(have) && !(num(want) != null && num(want).equals(num(have)))) {
                return false;
            }
        }
        return true;
    }

    static Double num(String v) {
        try {
            return v == null ? null : Double.valueOf(v.replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sorts by "field+,other-" (a '+' that came through as a space counts as '+'). */
    static List<JsonObject> sort(List<JsonObject> l, String spec) {
        if (spec == null) return l;
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String part : spec.split(",")) {
            String p = part.endsWith("+") || part.endsWith("-") || part.endsWith(" ") ? part.substring(0, part.length() - 1) : part;
            Comparator<JsonObject> one = (a, b) -> {
                Double x = num(s(a, p)), y = num(s(b, p));
                if (x != null && y != null) return x.compareTo(y);
                return String.valueOf(s(a, p)).compareTo(String.valueOf(s(b, p)));
            };
            c = c.thenComparing(part.endsWith("-") ? one.reversed() : one);
        }
        l.sort(c);
        return l;
    }

    /** Great-circle distance in metres. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lon2 - lon1) * p / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b)));
    }
}
