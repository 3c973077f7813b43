/*
 * Lets an upload step either pass the task on or end it.
 */
package qsbk.app.core.upload;

public interface UploadInterceptorCallback {
    void onContinue(UploadTask task);

    void onInterrupt(Throwable e);
}
