package qsbk.app.core.utils.rx;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Runs small tasks on Rx schedulers.
 */
public final class RxRunner {

    private RxRunner() {
    }

    /** Runs action on the main thread; errors go to RxJavaPlugins. */
    public static Disposable runInMain(Runnable action) {
        return Completable.fromRunnable(action)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
