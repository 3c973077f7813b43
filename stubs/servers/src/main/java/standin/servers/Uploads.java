package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import static standin.servers.ApiServer.ERR_FAIL;
import static standin.servers.ApiServer.obj;

/**
 * Stands in for the file storage the upload SDK (qiniu) talks to: the API hands out a key and an
 * upload token in the SDK's form (access key, sign, policy naming "bucket:key" and a deadline);
 * the SDK asks uc.qbox.me's /v2/query where to upload and posts the file there (multipart: token,
 * key, file, "x:" fields). The file is kept under the run directory and served back at its url,
 * and the upload's reply is what the app's servers answer to storage's callback for that kind of
 * file (the key's first part names the API path that gave the token). It also keeps the servers'
 * own pictures as files: the default head picture and the lobby banner, plain solid placeholders.
 */
final class Uploads {
    static final String ACCESS_KEY = "standin";
    static final String BUCKET = "uploads";
    /** The host files are stored through and served from (one of the names the code uses). */
    static final String FILE_HOST = "static.liveapp.example";
    /** The head picture a new account gets, and the lobby banner's picture: plain solid placeholders kept as files. */
    static final String DEFAULT_AVATAR = "https://" + FILE_HOST + "/files/default/avatar.png";
    static final String BANNER = "https://" + FILE_HOST + "/files/default/banner.png";

    private final Store store;
    private final Settings settings;

    Uploads(Store store, Settings settings) {
        this.store = store;
        this.settings = settings;
        placeholder(settings, "default/avatar.png", 160, 160, 0xB0B0B0);
        placeholder(settings, "default/banner.png", 750, 250, 0xFF8A65);
    }

    private static ApiServer.ApiError fail(String msg) {
        return new ApiServer.ApiError(ERR_FAIL, msg);
    }

    void register(ApiServer api) {
        // Where the SDK uploads: this host, for every region it may try.
        api.route(c -> {
            if (!ACCESS_KEY.equals(c.p("ak")) || !BUCKET.equals(c.p("bucket"))) {
                throw fail("no such bucket");
            }
            String up = FILE_HOST + (settings.httpsPort == 443 ? "" : ":" + settings.httpsPort);
            JsonArray main = new JsonArray();
            main.add(up);
            JsonObject hosts = obj("main", main, "backup", new JsonArray());
            JsonObject upHosts = new JsonObject();
            for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) {
                upHosts.add(k, hosts);
            }
            return ApiServer.raw(obj("ttl", 86400, "up", upHosts));
        }, "/v2/query");
    }

    /** A key for a file the signed-in user is about to upload through an API path, and its token. */
    JsonObject token(ApiServer.Call c, Store.User me) {
        String key = c.path.replace("/", "_").substring(1) + "/" + me.id + "/" + store.nextId()
                + (c.p("ext").matches("\\w{1,5}") ? "." + c.p("ext") : "");
        String policy = obj("scope", BUCKET + ":" + key, "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return obj("key", key, "token", ACCESS_KEY + ":" + ApiServer.md5(settings.appSecret + encoded) + ":" + encoded);
    }

    /** The SDK's form upload: checks the token, keeps the file, and answers as the app's callback does. */
    JsonObject upload(ApiServer.Call c) throws ApiServer.ApiError {
        String[] t = c.p("token").split(":");
        if (t.length != 3 || !ACCESS_KEY.equals(t[0]) || !ApiServer.md5(settings.appSecret + t[2]).equals(t[1])) {
            throw fail("invalid upload token");
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String key = c.p("key");
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw fail("upload token expired");
        }
        if (!policy.get("scope").getAsString().equals(BUCKET + ":" + key) || key.contains("..")) {
            throw fail("key does not match the token");
        }
        byte[] data = c.files.get("file");
        if (data == null || data.length == 0) {
            throw fail("file is empty");
        }
        String[] parts = key.split("/");
        Store.User owner = store.user(Long.parseLong(parts[1]));
        Path file = settings.runDir.resolve("files").resolve(key);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw fail("storage error");
        }
        String url = "https://" + FILE_HOST + "/files/" + key;
        long id = Long.parseLong(parts[2].replaceAll("\\..*", ""));
        switch (parts[0]) {
            case "v1_upload_head":
                synchronized (store) {
                    owner.avatar = url;
                }
                return obj("headurl", url, "url", url);
            case "v1_upload_gallery":
                synchronized (store) {
                    long replace = c.l("x:id", 0);
                    for (Store.Gallery g : owner.galleries) {
                        if (g.id == replace) {
                            owner.galleries.set(owner.galleries.indexOf(g), new Store.Gallery(g.id, url));
                            return obj("id", g.id, "gallery_url", url);
                        }
                    }
                    if (owner.galleries.size() >= ShellRoutes.MAX_GALLERY) {
                        throw fail("相册最多" + ShellRoutes.MAX_GALLERY + "张照片");
                    }
                    owner.galleries.add(new Store.Gallery(id, url));
                }
                return obj("id", id, "gallery_url", url);
            case "v1_family_crest_update":
                synchronized (store) {
                    Store.Family f = store.families.get(c.l("x:family_id", -1));
                    if (f == null || f.headId != owner.id) {
                        throw fail("只有族长可以修改家族徽章");
                    }
                    f.crest = url;
                }
                return obj("url", url);
            case "v1_anchorcover_cover_upload":
            case "v1_onematch_anchor_cover_upload":
                // The cover of the uploader's live room, or of their one-on-one entry.
                synchronized (store) {
                    owner.settings.put(parts[0].startsWith("v1_onematch") ? "ovo_cover" : "live_cover", url);
                    store.uploads.put(id, url);
                }
                return obj("id", id, "url", url);
            default:
                // Chat pictures, a new family's crest and feed media: the url, and an id a
                // later request names it by.
                synchronized (store) {
                    store.uploads.put(id, url);
                }
                return obj("id", id, "url", url);
        }
    }

    /** Makes a plain solid picture kept as the given file (art the servers can't have), once; its key. */
    static String placeholder(Settings settings, String key) {
        return placeholder(settings, key, 64, 64, 0xFF5A6E);
    }

    /** The same, of the given size and colour. */
    static synchronized String placeholder(Settings settings, String key, int width, int height, int rgb) {
        Path file = settings.runDir.resolve("files").resolve(key);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new java.awt.Color(rgb));
                g.fillRect(0, 0, width, height);
                javax.imageio.ImageIO.write(image, "png", file.toFile());
            }
        } catch (IOException e) {
            Log.e("uploads", "placeholder " + key, e);
        }
        return key;
    }

    /** A zip of a plain solid picture (frames the servers can't have) kept as the given file, once; its md5. */
    static synchronized String placeholderZip(Settings settings, String key) {
        Path file = settings.runDir.resolve("files").resolve(key);
        try {
            if (!Files.exists(file)) {
                byte[] frame = Files.readAllBytes(settings.runDir.resolve("files").resolve(placeholder(settings, key.replace(".zip", ".png"))));
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(file))) {
                    zip.putNextEntry(new java.util.zip.ZipEntry("0.png"));
                    zip.write(frame);
                }
            }
            return ApiServer.md5(Files.readAllBytes(file));
        } catch (IOException e) {
            Log.e("uploads", "placeholder " + key, e);
            return "";
        }
    }

    /** A kept file's bytes for a GET of its url path, or null. */
    byte[] file(String path) {
        String key = path.substring("/files/".length());
        if (key.contains("..")) {
            return null;
        }
        try {
            return Files.readAllBytes(settings.runDir.resolve("files").resolve(key));
        } catch (IOException e) {
            return null;
        }
    }
}
