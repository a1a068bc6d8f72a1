package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the backend stand-in (see Server). The object store behind every path that is not an API route: a PUT keeps the bytes under
 * bucket + object name (path style "/bucket/object", or the bucket as the first label of the Host
 * header, as the Aliyun OSS SDK sends it) and answers 200 with an ETag and no body; a GET serves
 * them back with their content type, ignoring the query (thumbnails add ?x-oss-process=...).
 * At start it holds a small solid-colour PNG for every "/objects/..." picture in data.json, the
 * pages of data.json "pages" (each under its path) and the update APK (apk/NAME.apk), which is a
 * stand-in file: a small zip, not an installable package.
 */
class Objects {
    static class Obj {
        final byte[] bytes;
        final String type;

        Obj(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final Map<String, Obj> objects = new ConcurrentHashMap<>();

    Objects(Store store) {
        addPictures(store.ref);
        JSONObject pages = store.ref.getJSONObject("pages");
        for (String path : pages.keySet()) {
            JSONObject p = pages.getJSONObject(path);
            putPage(path, p.getString("title"), p.getString("body"), null);
        }
        objects.put("apk/" + store.ref.getJSONObject("version").getString("apk") + ".apk",
                new Obj(apk(), "application/vnd.android.package-archive"));
    }

    private void addPictures(Object node) {
        if (node instanceof JSONObject) {
            for (Object v : ((JSONObject) node).values()) addPictures(v);
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) addPictures(v);
        } else if (node instanceof String && ((String) node).startsWith("/objects/")) {
            String key = ((String) node).substring(1);
            objects.put(key, new Obj(png(key.hashCode()), "image/png"));
        }
    }

    /** A small HTML page (share pages of goods, the guide banner, the agreement pages). */
    void putPage(String key, String title, String body, String picUrl) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + (picUrl == null ? "" : "<img src=\"" + esc(picUrl) + "\">") + "<p>" + esc(body) + "</p></body></html>";
        objects.put(key, new Obj(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** headers: the request's, names in lower case. */
    NanoHTTPD.Response serve(String method, String path, Map<String, String> headers, byte[] body) {
        String key = path.length() > 1 ? path.substring(1) : "";
        String host = headers.get("host");
        if (host != null) {
            host = host.replaceFirst(":\\d+$", "");
            if (host.contains(".") && !host.matches("[\\d.]+")) key = host.substring(0, host.indexOf('.')) + "/" + key;
        }
        if (method.equals("PUT") && !key.isEmpty()) {
            String type = headers.get("content-type");
            objects.put(key, new Obj(body, type == null ? "application/octet-stream" : type));
            NanoHTTPD.Response r = Server.reply(200, null, new byte[0]);
            r.addHeader("ETag", "\"" + Server.md5(body).toUpperCase() + "\"");
            r.addHeader("x-oss-request-id", Server.md5(key.getBytes(StandardCharsets.UTF_8)));
            return r;
        }
        Obj o = objects.get(key);
        // The query is ignored, so an x-oss-process thumbnail comes back as the full stored bytes,
        // where Aliyun OSS returns the processed image.
        if (method.equals("GET") && o != null) return Server.reply(200, o.type, o.bytes);
        // HEAD, DELETE and unknown keys all end here. Aliyun OSS serves HEAD and DELETE, and
        // answers a missing key with an XML NoSuchKey error, not this JSON.
        return Server.reply(404, "application/json;charset=utf-8", Server.notFound().toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 32x32 PNG of one colour derived from the seed. */
    static byte[] png(int seed) {
        int size = 32;
        int rgb = 0x303030 | (seed & 0xCFCFCF);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Stand-in APK bytes: a zip with one fixed entry, the same on every start. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry e = new ZipEntry("README.txt");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write("Stand-in update package served by the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
