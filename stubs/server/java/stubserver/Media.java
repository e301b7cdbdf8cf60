/*
 * Part of the stand-in for the app's backend (see StubServer): picture upload (/pic, multipart, answered with
 * a bare Pic), the files uploaded or named by the seed, the update package of /version/check, and the picture
 * code (/verifycode/pic).
 */
package stubserver;

import static stubserver.Db.obj;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Fills the shared route map with three handlers. An upload keeps the last file part of a
 * multipart body, read as ISO-8859-1 so its bytes survive unchanged, under a new id in
 * Db.db.files, and answers a URI back to /files. /files serves stored bytes first, then the
 * configured update package, then a seeded colour drawn as a 64x64 PNG; a picture code saves
 * random text per deviceId in Db.db.captchas before drawing it.
 */
final class Media {
    private static final Random RANDOM = new Random();

    static void routes(Map<String, StubServer.Route> m) {
        m.put("/pic", Media::upload);
        m.put("/files", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            byte[] data = Db.db.files.get(name);
            if (data != null) return new StubServer.Raw(data, name.endsWith(".png") ? "image/png" : "image/jpeg");
            JsonObject version = Db.db.config.getAsJsonObject("version");
            if (Db.s(version, "url").endsWith("/" + name)) { // the update package offered: a small file naming its version
                return new StubServer.Raw(("homeLife " + Db.s(version, "ver") + "\n" + Db.s(version, "msg")).getBytes(StandardCharsets.UTF_8),
                        "application/vnd.android.package-archive");
            }
            String colour = Db.s(Db.db.config.getAsJsonObject("images"), name);
            return colour == null ? Db.err(-1, "no such file") : png(64, 64, Color.decode(colour), null);
        });
        m.put("/verifycode/pic", r -> {
            StringBuilder text = new StringBuilder();
            int size = r.q("size") == null ? 4 : Integer.parseInt(r.q("size"));
            for (int i = 0; i < size; i++) text.append("23456789ABCDEFGHJKMNPQRSTUVWXYZ".charAt(RANDOM.nextInt(31)));
            Db.db.captchas.put(String.valueOf(r.q("deviceId")), text.toString());
            return png(r.q("width") == null ? 100 : Integer.parseInt(r.q("width")),
                    r.q("height") == null ? 40 : Integer.parseInt(r.q("height")), new Color(0xEEF2F7), text.toString());
        });
    }

    /** Keeps the file part as R<id>.<ext> and answers {id, uri} with a URI this server serves. */
    private static Object upload(Req r) {
        String all = new String(r.raw, StandardCharsets.ISO_8859_1), ext = ".jpg";
        byte[] data = r.raw;
        String type = String.valueOf(r.contentType);
        if (type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
                String header = part.substring(0, head).toLowerCase();
                if (header.contains(".png")) ext = ".png";
                String body = part.substring(head + 4);
                data = (body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String id = Db.db.id("");
        Db.db.files.put("R" + id + ext, data);
        return obj("id", id, "uri", "http://" + r.host + "/efamilySvc/files/R" + id + ext);
    }

    private static StubServer.Raw png(int w, int h, Color fill, String text) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        if (text != null) {
            g.setColor(new Color(0x1F3A93));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 2 / 3));
            g.drawString(text, w / 10, h * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Raw(out.toByteArray(), "image/png");
    }
}
