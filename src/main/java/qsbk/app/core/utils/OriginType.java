package qsbk.app.core.utils;

/**
 * Account origins. A user is identified by (origin, originId); this app's own accounts have
 * origin SOURCE.
 */
public final class OriginType {
    public static final long SOURCE = 2;
    /** The app build: 1 is the partner-app build, whose screens hide creating families and paying for nobles. */
    public static final int APP_FLAG = 2;

    private OriginType() {
    }
}
