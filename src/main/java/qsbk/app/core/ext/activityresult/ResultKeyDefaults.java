/*
 * Result keys default to the provider object's own hashCode.
 */
package qsbk.app.core.ext.activityresult;

public final class ResultKeyDefaults {
    public static int getResultKey(ResultKeyProvider provider) {
        return provider.hashCode();
    }
}
