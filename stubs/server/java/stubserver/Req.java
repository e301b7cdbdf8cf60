/* Part of the stand-in for the app's backend (see StubServer): one request, read leniently. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Req {
    final String path;
    final Map<String, String> query;
    final byte[] raw;
    final String contentType;
    final String host;
    final JsonObject body;
    /** The user of the token, on /s/ paths. */
    JsonObject user;

    Req(String path, Map<String, String> query, byte[] raw, String contentType, String host) {
        this.path = path;
        this.query = query;
        this.raw = raw;
        this.contentType = contentType;
        this.host = host;
        JsonObject b = new JsonObject();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            try {
                JsonElement e = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) b = e.getAsJsonObject();
            } catch (RuntimeException malformed) {
                // the app sends some bodies that are not JSON: they count as {}
            }
        }
        body = b;
    }

    /** A query value; missing, empty and the literal "null" are null. */
    String q(String k) {
        String v = query.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    String b(String k) {
        return Db.s(body, k);
    }

    String uid() {
        return Db.s(user, "id");
    }
}
