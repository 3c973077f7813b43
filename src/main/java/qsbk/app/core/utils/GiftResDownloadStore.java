/*
 * Records downloaded gift resources in a private SharedPreferences file as one "md5#path" string
 * per resource key. A single shared instance also keeps the md5s of downloads in progress in a
 * synchronized in-memory set. setGiftResDownloaded writes the entry and clears the in-progress
 * mark. The isGiftResDownloaded checks read the entry back and require its file to still exist.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which gift resources are on disk: for each resource key (key + id, e.g. "giftId_123") the md5
 * and path of the downloaded copy, kept across launches; and the md5s being downloaded now.
 */
public class GiftResDownloadStore {
    private static final String PREFS = "gift_res_download";
    private static final GiftResDownloadStore INSTANCE = new GiftResDownloadStore();
    /**
     * Lives only in memory, so in-progress marks are lost when the process ends.
     */
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<>());

    public static GiftResDownloadStore instance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppHelper.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String[] entry(String resKey) {
        String value = prefs().getString(resKey, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Splits at the first '#', so any later '#' stays in the path. For example,
        // "abc#/data/g.zip" gives md5 "abc" and path "/data/g.zip". A value without '#' counts as
        // no entry.
        int i = value.indexOf('#');
        return i < 0 ? null : new String[]{value.substring(0, i), value.substring(i + 1)};
    }

    public void setGiftResDownloaded(String md5, String key, Object keyExtra, String path) {
        // The pref key is key and keyExtra joined as strings, so a later call for the same pair
        // replaces the entry. apply writes in the background.
        prefs().edit().putString(key + keyExtra, md5 + "#" + path).apply();
        mDownloading.remove(md5);
    }

    /**
     * Downloaded with this md5, and the copy is still on disk.
     */
    public boolean isGiftResDownloaded(String md5, String key, Object keyExtra) {
        String[] e = entry(key + keyExtra);
        return e != null && TextUtils.equals(e[0], md5) && new File(e[1]).exists();
    }

    public boolean isGiftResDownloaded(String key, Object keyExtra) {
        return isGiftResDownloaded(key + keyExtra);
    }

    /**
     * Checks only that the recorded file exists, not which md5 it was downloaded with.
     */
    public boolean isGiftResDownloaded(String resKey) {
        String[] e = entry(resKey);
        return e != null && new File(e[1]).exists();
    }

    public boolean isGiftResDownloaded(ResourceKey tag) {
        return tag != null && isGiftResDownloaded(tag.md5, tag.key, tag.giftId);
    }

    public String getGiftResPath(String key, Object keyExtra) {
        String[] e = entry(key + keyExtra);
        // The recorded path is returned even if the file has since been deleted.
        return e != null ? e[1] : null;
    }

    public String getGiftResPath(String resKey) {
        String[] e = entry(resKey);
        return e != null ? e[1] : null;
    }

    public String getGiftResPath(ResourceKey tag) {
        return tag != null ? getGiftResPath(tag.key, tag.giftId) : null;
    }

    public void setGiftResDownloading(String md5) {
        // Null or empty md5s are never marked as downloading.
        if (!TextUtils.isEmpty(md5)) {
            mDownloading.add(md5);
        }
    }

    public boolean isGiftResDownloading(String md5) {
        return md5 != null && mDownloading.contains(md5);
    }

    public void removeDownloadingGiftRes(String md5) {
        if (md5 != null) {
            mDownloading.remove(md5);
        }
    }
}
