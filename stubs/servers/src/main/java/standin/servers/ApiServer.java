package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * The app's HTTP API over https, whatever host name the client used (the hosts file sends them
 * all here). Replies use the client's envelope: {"err":0, ...fields} or {"err":code,"err_msg":...}.
 * A request that carries a sign must carry the right one (md5 of the sorted k=v pairs joined by
 * '&' plus the app secret) and a ts within five minutes; a token, when sent, must be a live
 * session. Each reply is computed from the request and the Store.
 */
public final class ApiServer {
    /** The client's own codes: -401 ends the session, -9999 carries ts_diff for its clock. */
    static final int ERR_FAIL = 1;
    static final int ERR_LOGIN = -401;
    static final int ERR_TS = -9999;
    /** Not enough diamonds: the client offers a recharge. */
    static final int ERR_BALANCE = -1505;

    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Call call) throws ApiError;
    }

    /** One request: its merged params, its session user (if any) and the shared state. */
    final class Call {
        final String path;
        final String method;
        final Map<String, String> params;
        final Store.User user;
        /** The file parts of a multipart body, by field name. */
        final Map<String, byte[]> files;

        Call(String path, String method, Map<String, String> params, Store.User user, Map<String, byte[]> files) {
            this.path = path;
            this.method = method;
            this.params = params;
            this.user = user;
            this.files = files;
        }

        /** The i-th numeric segment of the path (0-based): the id a '*' of the route stands for; -1 if none. */
        long seg(int i) {
            int n = 0;
            for (String part : path.split("/")) {
                if (part.matches("\\d+") && n++ == i) {
                    return Long.parseLong(part);
                }
            }
            return -1;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The page "page" asks for (from 1) of a list, "count" (20 unless sent) to a page. */
        List<JsonObject> page(List<JsonObject> all) {
            int page = (int) Math.max(1, l("page", 1)), count = (int) Math.max(1, l("count", 20));
            return all.subList(Math.min(all.size(), (page - 1) * count), Math.min(all.size(), page * count));
        }

        Store.User me() throws ApiError {
            if (user == null) {
                throw new ApiError(ERR_FAIL, "请先登录");
            }
            return user;
        }

        Store.User target(String idKey) throws ApiError {
            Store.User u = store.user(l(idKey, -1));
            if (u == null) {
                throw new ApiError(ERR_FAIL, "用户不存在");
            }
            return u;
        }
    }

    private final Store store;
    private final Settings settings;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    final Uploads uploads;

    ApiServer(Store store, Settings settings) {
        this.store = store;
        this.settings = settings;
        this.uploads = new Uploads(store, settings);
        new ApiRoutes(this, store, settings).register();
    }

    void route(Handler h, String... paths) {
        for (String p : paths) {
            routes.put(p, h);
        }
    }

    void start(SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(settings.httpsPort), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        Log.i("api", "https on port " + settings.httpsPort);
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply;
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            // An uploaded file, served back at its url; a range of it (a downloader's) as 206.
            byte[] file = uploads.file(path);
            String range = file == null ? "" : String.valueOf(ex.getRequestHeaders().getFirst("Range"));
            int from = 0, to = file == null ? -1 : file.length - 1;
            boolean ranged = range.matches("bytes=\\d+-\\d*");
            if (ranged) {
                String[] ends = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            }
            ex.sendResponseHeaders(file == null ? 404 : ranged ? 206 : 200, file == null ? -1 : to - from + 1);
            try (OutputStream os = ex.getResponseBody()) {
                if (file != null) {
                    os.write(file, from, to - from + 1);
                }
            }
            return;
        }
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/art/placeholder.png")) {
            // Missing art: the plain placeholder picture this stand-in holds.
            byte[] art = ApiServer.class.getResourceAsStream("/art/placeholder.png").readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, art.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(art);
            }
            return;
        }
        try {
            Map<String, String> params = new TreeMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            // The common ts (seconds) rides in the query; a body may carry a ts of its own.
            String queryTs = params.get("ts");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, byte[]> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else {
                    parseQuery(text, params);
                }
            }
            checkSign(params, queryTs);
            Store.User user = null;
            String token = params.get("token");
            // A partner sign-in's "token" is the partner's, a storage upload's is the upload's:
            // neither is a session of this server.
            if (token != null && !token.isEmpty() && !"/v1/user/signin".equals(path) && !"/".equals(path)) {
                user = store.userByToken(token);
                if (user == null) {
                    throw new ApiError(ERR_LOGIN, "登录已失效，请重新登录");
                }
            }
            Handler h = find(path);
            if (h == null) {
                throw new ApiError(404, "接口不存在");
            }
            JsonObject data = h.handle(new Call(path, ex.getRequestMethod(), params, user, files));
            reply = new JsonObject();
            if (data != null && data.has(RAW)) {
                // A body the client parses whole (a map keyed by ids): no envelope field in it.
                data.remove(RAW);
            } else {
                reply.addProperty("err", 0);
            }
            if (data != null) {
                for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
            }
        } catch (ApiError e) {
            reply = new JsonObject();
            reply.addProperty("err", e.code);
            reply.addProperty("err_msg", e.getMessage());
            if (e.code == ERR_TS) {
                reply.addProperty("ts_diff", String.valueOf(tsDiff));
            }
        } catch (RuntimeException e) {
            Log.e("api", path, e);
            reply = new JsonObject();
            reply.addProperty("err", ERR_FAIL);
            reply.addProperty("err_msg", "请求参数有误");
        }
        Log.i("api", ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + reply.get("err"));
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        // "/v1/user/*/followlist" and the like: '*' stands for one numeric path segment (an id).
        String[] parts = path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] pattern = e.getKey().split("/");
            if (pattern.length != parts.length || !e.getKey().contains("*")) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                match = pattern[i].equals("*") ? parts[i].matches("\\d+") : pattern[i].equals(parts[i]);
            }
            if (match) {
                return e.getValue();
            }
        }
        return null;
    }

    private volatile long tsDiff;

    private void checkSign(Map<String, String> params, String ts) throws ApiError {
        String sign = params.get("sign");
        if (sign == null) {
            // The client signs only the hosts it counts as its own; others come unsigned.
            return;
        }
        Map<String, String> rest = new TreeMap<>(params);
        rest.remove("sign");
        if (!sign.equalsIgnoreCase(sign(rest, settings.appSecret))) {
            throw new ApiError(ERR_FAIL, "签名错误");
        }
        if (ts != null && !ts.isEmpty()) {
            long diff = System.currentTimeMillis() / 1000 - Long.parseLong(ts);
            if (Math.abs(diff) > 300) {
                tsDiff = diff;
                throw new ApiError(ERR_TS, "时间不正确");
            }
        }
    }

    static String sign(Map<String, String> sorted, String salt) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append(salt);
        return md5(sb.toString());
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text parts into params, file parts (with a filename) into files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    /** Marks a handler's reply as the whole body, sent without "err" (which reads as 0). */
    static final String RAW = "\u0000raw";

    static JsonObject raw(JsonObject body) {
        body.addProperty(RAW, true);
        return body;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : v.toString());
            }
        }
        return o;
    }

    static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null && !csv.isEmpty()) {
            list.addAll(Arrays.asList(csv.split(",")));
        }
        return list;
    }

    static Map<String, String> map() {
        return new HashMap<>();
    }
}
