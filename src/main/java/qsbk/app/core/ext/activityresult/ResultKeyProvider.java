/*
 * Implementers get a default result key from their hashCode.
 */
package qsbk.app.core.ext.activityresult;

public interface ResultKeyProvider {
    default int getResultKey() {
        return ResultKeyDefaults.getResultKey(this);
    }
}
