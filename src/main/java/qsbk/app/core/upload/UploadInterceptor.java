package qsbk.app.core.upload;

/**
 * One step of an upload (compress, get a token, send); it calls onContinue to go on or
 * onInterrupt to stop the task.
 */
public interface UploadInterceptor {
    void process(UploadTask task, UploadInterceptorCallback callback);
}
