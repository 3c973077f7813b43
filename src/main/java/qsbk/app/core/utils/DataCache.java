/*
 * Stores strings as UTF-8 files in one directory, naming each file by the key's hash code, so put,
 * getAsString, remove and getAsFile all reach the same file for a key. get(Context) uses a
 * DataCache folder under the app cache directory. Each call builds a new instance, but instances
 * on the same folder share its files.
 */
package qsbk.app.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A small string cache kept as one file per key in the app's cache directory.
 */
public class DataCache {
    private final File mDir;

    private DataCache(File dir) {
        mDir = dir;
        // Made at construction so put can open its file. A mkdirs failure is not reported.
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public static DataCache get(Context context) {
        return new DataCache(new File(context.getCacheDir(), "DataCache"));
    }

    public static DataCache get(File dir) {
        return new DataCache(dir);
    }

    /**
     * The file a key's value is kept in (it may not exist yet).
     */
    public File getAsFile(String key) {
        return file(key);
    }

    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        // A null key or value writes nothing. Otherwise the write replaces any earlier value for
        // the key.
        if (key == null || value == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            RemixLogger.e("DataCache", "put " + key, e);
        }
    }

    public String getAsString(String key) {
        File f = file(key);
        // A key never put, or removed, reads as null.
        if (!f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            // read may return fewer bytes than asked, so it loops. An early end of stream keeps
            // only the bytes read.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }
}
