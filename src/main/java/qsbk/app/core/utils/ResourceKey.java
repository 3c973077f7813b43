/*
 * Holds the identifiers of a downloadable resource and joins them into a single string key.
 */
package qsbk.app.core.utils;

/**
 * Description：资源下载链接封装类
 */
public class ResourceKey {

    public String giftId;
    /** gift资源包 md5 唯一val */
    public String md5;
    public String key;
    public String extension;

    public ResourceKey(Object giftId, String md5, String key, String extension) {
        // String.valueOf accepts an id of any type; a null id becomes the text "null".
        this.giftId = String.valueOf(giftId);
        this.md5 = md5;
        this.key = key;
        this.extension = extension;
    }

    @Override public String toString() {
        // For example, key "g", giftId 12, md5 "ab" and extension "zip" give "g12#ab#zip"; key and
        // id are joined with no separator.
        return key + giftId + "#" + md5 + "#" + extension;
    }

}
