package qsbk.app.core.utils.rx;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import qsbk.app.core.utils.RemixLogger;

public final class RxUtils {
    private RxUtils() {
    }

    /**
     * Errors that reach Rx after their subscriber is gone (e.g. a request failing after its screen
     * was closed) are logged instead of crashing the app; both RxJava 2 and 3 get the handler.
     */
    public static void registerRx2ErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> RemixLogger.e("RxUtils", "undeliverable rx2 error", e));
        RxJavaPlugins.setErrorHandler(e -> RemixLogger.e("RxUtils", "undeliverable rx3 error",
                e instanceof UndeliverableException ? e.getCause() : e));
    }
}
