/*
 * Part of the stand-in for the app's backend (see StubServer): accounts and codes, the user, points and
 * daily sign-in, red packets, messages, and the write-only statistics.
 */
package stubserver;

import static stubserver.Db.d;
import static stubserver.Db.err;
import static stubserver.Db.obj;
import static stubserver.Db.ok;
import static stubserver.Db.s;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Users {
    private static final Random RANDOM = new Random();

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/user/login", Users::login);
        m.put("/user/reg", Users::register);
        m.put("/verifycode/create", Users::sendSms);
        m.put("/verifycode/valid", r -> smsOk(r) ? ok() : err(-4, "验证码错误"));
        m.put("/verifycode/validAccount", r -> Db.db.userByPhone(r.q("codeIdentifier")) == null ? err(-8, "该手机号未注册")
                : smsOk(r) ? ok() : err(-4, "验证码错误"));
        m.put("/verifycode/changepwd", r -> {
            JsonObject u = Db.db.userByPhone(r.q("codeIdentifier"));
            if (u == null) return err(-8, "该手机号未注册");
            if (!smsOk(r) || r.q("password") == null) return err(-4, "验证码错误");
            Db.db.passwords.put(s(u, "id"), r.q("password"));
            Db.db.sms.remove(r.q("codeIdentifier"));
            return ok();
        });
        m.put("/s/user/changepwd", r -> {
            if (!String.valueOf(r.b("oldPassword")).equals(Db.db.passwords.get(r.uid()))) return err(-9, "原密码错误");
            Db.db.passwords.put(r.uid(), r.b("newPassword"));
            return ok();
        });
        m.put("/s/user/token", r -> ok("user", Db.db.user(r.user)));
        m.put("/s/user/save", r -> ok("user", Db.db.user(Db.merge(r.user, r.body, "id", "mobile", "type", "points",
                "signDay", "signCnt", "createTime", "organization", "organizationId", "isSignToday"))));
        m.put("/s/user/update", r -> log("devices", r, obj("userId", r.uid(), "device", r.body)));
        m.put("/s/userPoints/get", r -> ok("points", (int) d(r.user, "points")));
        m.put("/s/userPoints/add", r -> {
            Db.db.points(r.user, Db.db.award(String.valueOf(r.q("type")), 0, 1));
            return ok("points", (int) d(r.user, "points"));
        });
        m.put("/s/userPointsRule/search", r -> {
            List<JsonObject> rules = Db.db.where("pointsRules", obj("type", r.q("type")));
            return rules.isEmpty() ? err(-1, "没有积分规则") : ok("userPointsRuleList", Db.arr(rules));
        });
        m.put("/s/userDaySign/add", Users::sign);
        m.put("/s/bonus/searchByOwn", r -> {
            List<JsonObject> l = Db.db.where("bonuses", obj("userId", r.uid()));
            for (JsonObject b : l) {
                if ("Active".equals(s(b, "status")) && d(b, "endTime") < System.currentTimeMillis()) b.addProperty("status", "Expire");
            }
            return ok("bonusList", Db.arr(l));
        });
        m.put("/s/bonus/getByAction", Users::bonus);
        m.put("/s/userMessage/search", r -> {
            List<JsonObject> l = Db.sort(Db.db.where("messages", obj("userId", r.uid(), "flag", 0)), r.q("sort"));
            l.forEach(x -> x.addProperty("flag", 1));
            return ok("userMessageList", Db.arr(l));
        });
        m.put("/static/update", r -> log("stats", r, obj("category", r.q("category"), "objectId", r.q("objectId"), "actionType", r.q("actionType"))));
        m.put("/s/useraction/add", r -> log("actions", r, obj("userId", r.uid(), "objectId", r.q("objectId"), "category", r.q("category"), "note", r.q("note"))));
        m.put("/s/share", r -> log("shares", r, Db.merge(r.body.deepCopy(), obj("userId", r.uid()))));
        m.put("/Member", r -> ok()); // the mall's account sync after registering: answered and forgotten
    }

    private static Object log(String table, Req r, JsonObject record) {
        record.addProperty("id", Db.db.id("x"));
        record.addProperty("createTime", System.currentTimeMillis());
        Db.db.t(table).add(record);
        return ok();
    }

    private static Object login(Req r) {
        JsonObject u = Db.db.userByPhone(r.q("userName"));
        if (u == null) return err(-8, "该手机号未注册");
        if (!String.valueOf(r.q("password")).equals(Db.db.passwords.get(s(u, "id")))) return err(-1, "用户名或密码错误");
        return session(u);
    }

    private static JsonObject session(JsonObject u) {
        return ok("token", Db.db.login(s(u, "mobile")), "tokenExpireDate", System.currentTimeMillis() + 30L * 86400000,
                "user", Db.db.user(u));
    }

    private static Object register(Req r) {
        String phone = r.q("userName");
        if (Db.db.userByPhone(phone) != null) return err(-5, "该手机号已注册");
        if (phone == null || r.q("password") == null || !String.valueOf(r.q("verifyCode")).equals(Db.db.sms.get(phone))) {
            return err(-1, "注册失败");
        }
        Db.db.sms.remove(phone);
        JsonObject u = obj("id", Db.db.id("u"), "mobile", phone, "type", "NORMALUSER", "points", 0, "createTime",
                System.currentTimeMillis(), "inviteCode", r.q("inviteCode"), "userProfile", obj()); // the profile comes next
        Db.db.t("users").add(u);
        Db.db.passwords.put(s(u, "id"), r.q("password"));
        return session(u);
    }

    /** Checks the picture code, then "sends" an SMS code: there is no phone, so it is printed and kept. */
    private static Object sendSms(Req r) {
        String pic = Db.db.captchas.get(String.valueOf(r.q("deviceId")));
        if (pic == null || !pic.equalsIgnoreCase(String.valueOf(r.q("piccode")))) return err(-10, "图片验证码错误");
        String phone = r.q("identifier");
        if (phone == null || !phone.matches("\\d{11}")) return err(-1, "获取验证码失败");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Db.db.sms.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok("verificationCode", code);
    }

    private static boolean smsOk(Req r) {
        String code = Db.db.sms.get(r.q("codeIdentifier"));
        return code != null && code.equals(r.q("code"));
    }

    private static Object sign(Req r) {
        JsonObject u = r.user;
        long today = LocalDate.now().toEpochDay();
        if ((long) d(u, "signDay") == today) return err(-1, "今天已签到");
        int cnt = (long) d(u, "signDay") == today - 1 ? (int) d(u, "signCnt") + 1 : 1;
        double points = Db.db.award("SIGN", 0, cnt);
        u.addProperty("signDay", today);
        u.addProperty("signCnt", cnt);
        Db.db.points(u, points);
        return ok("userDaySign", obj("cnt", cnt, "userId", r.uid(), "signTime", System.currentTimeMillis()),
                "points", String.valueOf((long) points));
    }

    /** A red packet by the rule of its source, once per user, source and object. */
    private static Object bonus(Req r) {
        JsonObject rule = Db.o(Db.db.config.getAsJsonObject("bonusRules"), String.valueOf(r.q("from")));
        if (rule == null) return err(-1, "没有红包");
        JsonObject key = obj("userId", r.uid(), "fromType", r.q("from"), "objectId", String.valueOf(r.q("objectId")));
        if (!Db.db.where("bonuses", key).isEmpty()) return err(-1, "已领取过红包");
        JsonObject b = Db.merge(key, obj("id", Db.db.id("b"), "amount", d(rule, "amount"), "useFullAmount", d(rule, "useFullAmount"),
                "type", "Noraml", "status", "Active", "createTime", System.currentTimeMillis(),
                "endTime", System.currentTimeMillis() + (long) d(rule, "days") * 86400000));
        Db.db.t("bonuses").add(b);
        return ok("bonus", b);
    }
}
