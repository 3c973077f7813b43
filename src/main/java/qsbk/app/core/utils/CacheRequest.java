/*
 * Mutable holder pairing a request URL with a caller tag and file path.
 */
package qsbk.app.core.utils;

public class CacheRequest {
    public String url;
    public Object tag;
    public String path;
    public CacheRequest(String url, Object tag, String path) {
        this.url = url;
        this.tag = tag;
        this.path = path;
    }
}
