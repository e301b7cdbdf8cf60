/*
 * Part of the stand-in for the app's backend (see StubServer): start-up settings and version, server time,
 * categories, news, activities, banners and bulletins, and their pages for the web view.
 */
package stubserver;

import static stubserver.Db.d;
import static stubserver.Db.ok;
import static stubserver.Db.s;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Content {

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/webinfo/search", r -> ok("webInfoList", Db.arr(Db.db.where("webInfo", r.body))));
        m.put("/version/check", r -> older(r.q("ver"), s(Db.db.config.getAsJsonObject("version"), "ver"))
                ? Db.db.config.getAsJsonObject("version") : null);
        m.put("/systime", r -> ok("time", System.currentTimeMillis()));
        m.put("/home/cityFinanceInfo", r -> ok("cityFinanceServiceList", Db.db.config.get("cityFinance")));
        m.put("/category/search", r -> ok("categoryList", Db.arr(Db.sort(Db.db.where("categories", r.body), r.q("sort")))));
        m.put("/news/searchByVillage", r -> ok("newsList", Db.arr(Db.sort(published("news", r).stream()
                .filter(p -> r.q("type") == null || r.q("type").equals(s(Db.o(p, "topCategory"), "type")))
                .collect(Collectors.toList()), "publishTime-"))));
        m.put("/activities/searchByVillage", r -> ok("activitiesList", Db.arr(published("activities", r))));
        m.put("/activitiesJoin/search", r -> ok("activitiesJoinList", Db.arr(Db.db.where("activitiesJoins", r.body))));
        m.put("/banner/searchByVillage", r -> ok("bannerList", Db.arr(Db.sort(published("banners", r), "sort+"))));
        m.put("/banner/search", r -> ok("bannerList", Db.arr(Db.sort(Db.db.where("banners", r.body), "sort+"))));
        m.put("/bulletin/searchByVillage", r -> ok("bulletinList", Db.arr(Db.sort(published("bulletins", r), "publishTime-"))));
        m.put("/news/view", r -> page("news", r));
        m.put("/bulletin/view", r -> page("bulletins", r));
        m.put("/activity/view", r -> page("activities", r));
    }

    /** True when version a is older than b (dotted numbers). */
    static boolean older(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            double p = i < x.length && Db.num(x[i]) != null ? Db.num(x[i]) : 0, q = i < y.length && Db.num(y[i]) != null ? Db.num(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    /** Records of the estate in ?id= (those with no villageId are everyone's). */
    private static List<JsonObject> published(String table, Req r) {
        return Db.db.t(table).stream().filter(x -> x.get("villageId") == null || s(x, "villageId").equals(r.q("id")))
                .filter(x -> "Publish".equals(s(x, "status"))).collect(Collectors.toList());
    }

    private static Object page(String table, Req r) {
        JsonObject x = Db.db.find(table, r.q("id"));
        if (x != null) x.addProperty("viewCnt", (int) d(x, "viewCnt") + 1);
        String html = x == null ? "<p>没有找到</p>" : "<h1>" + esc(s(x, "title")) + "</h1><div>" + esc(s(x, "content")) + "</div>";
        return new StubServer.Raw(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    private static String esc(String v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;");
    }
}
