/*
 * Creates, checks, deletes and copies files and directories, reads files and assets into bytes or
 * strings, and loads a bitmap from a path or url. Path methods treat a null or empty path as
 * absent and return false or null. Copying shares one 8 KB buffer loop, and recursive delete and
 * copy walk directories depth first.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * File and directory helpers.
 */
public final class FileUtils {
    private static final String ASSET_LOCATION_JSON = "location.json";

    private FileUtils() {
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True also when the directory already exists. False when the path names an existing plain
        // file, since mkdirs then fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates dir/name afresh (an old file of that name is deleted).
     */
    public static File createNewFile(String dirPath, String name) throws IOException {
        // The folder result is ignored. If the folder could not be made, createNewFile below
        // throws an IOException to the caller.
        createFolder(dirPath);
        File file = new File(dirPath, name);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * An existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean deleteFileIfExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // False both when nothing is there and when the delete fails.
        return file.exists() && file.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(path, true);
    }

    /**
     * Deletes everything under path; the directory itself too when deleteRoot.
     */
    public static boolean deleteDir(String path, boolean deleteRoot) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path), deleteRoot);
    }

    public static boolean deleteDir(File dir) {
        return deleteDir(dir, true);
    }

    private static boolean deleteDir(File dir, boolean deleteRoot) {
        // A missing directory counts as failure, so deleting an already absent path returns false.
        if (dir == null || !dir.exists()) {
            return false;
        }
        boolean ok = true;
        // listFiles is null for a plain file or on an I/O error. Then only the root itself is
        // deleted, and only when deleteRoot.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subdirectories are emptied before they are deleted, because delete fails on a
                // non-empty directory. The &= keeps going after a failure so as much as possible
                // is removed; the result is false if any delete failed.
                ok &= child.isDirectory() ? deleteDir(child, true) : child.delete();
            }
        }
        if (deleteRoot) {
            ok &= dir.delete();
        }
        return ok;
    }

    /**
     * Empties the directory but keeps it.
     */
    public static void clearDir(File dir) {
        deleteDir(dir, false);
    }

    public static void clearDir(String path) {
        deleteDir(path, false);
    }

    public static byte[] fileToBytes(String path) {
        // A missing file and a read error both return null.
        if (!isFileExist(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Copies from to to; an existing target is replaced only when overwrite. True when to holds
     * the copy.
     */
    public static boolean copyfile(File from, File to, boolean overwrite) {
        if (from == null || !from.isFile() || to == null) {
            return false;
        }
        // With overwrite false, an existing target fails before anything is touched. With
        // overwrite true, it is deleted first.
        if (to.exists()) {
            if (!overwrite) {
                return false;
            }
            to.delete();
        }
        // Missing parent folders are made so the output stream can open.
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            RemixLogger.e("FileUtils", "copyfile " + from + " -> " + to, e);
            return false;
        }
    }

    public static void copyDir(File source, File target) throws IOException {
        if (source == null || !source.isDirectory()) {
            throw new IOException("no such directory: " + source);
        }
        // The target is made even for an empty source. Files are copied with overwrite, and the
        // first failed file aborts with an IOException, leaving a partial copy.
        target.mkdirs();
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDir(child, dest);
            } else if (!copyfile(child, dest, true)) {
                throw new IOException("copy failed: " + child);
            }
        }
    }

    /**
     * Copies the asset into the directory targetDir under its own name.
     */
    public static void copyAssetsFile(AssetManager assets, String assetName, String targetDir) throws IOException {
        createFolder(targetDir);
        File target = new File(targetDir, assetName);
        // FileOutputStream truncates an existing file of the same name in the target directory.
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * The bundled list of regions (assets/location.json), or an empty string.
     */
    public static String getAssetLocationJson(Context context) {
        try (InputStream in = context.getAssets().open(ASSET_LOCATION_JSON)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty string, not null.
            return "";
        }
    }

    /**
     * A bitmap from a local path or an http(s) url; null when it cannot be read. Blocks on the
     * network, so not for the main thread.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 5 s to connect and 10 s per read, so a stalled server
            // yields null instead of blocking indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Disconnecting in finally releases the connection after both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
