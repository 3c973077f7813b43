package qsbk.app.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The UTF-8 decoded form of a percent-encoded url or path; the input itself when it does not
     * decode.
     */
    public static String urlDecode(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }
}
