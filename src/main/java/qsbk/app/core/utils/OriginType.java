package qsbk.app.core.utils;

/**
 * Account origins. A user is identified by (origin, originId); this app's own accounts have
 * origin SOURCE.
 */
public final class OriginType {
    public static final long SOURCE = 2;
    public static final String APP_FLAG = "remix";

    private OriginType() {
    }
}
