/*
 * Static helpers that pass a Runnable to one of RxJava's shared schedulers: computation, IO, the
 * Android main thread, a new thread, or the single shared worker. Each scheduler has a variant
 * that runs the task after a delay in milliseconds. Each method returns the Disposable from
 * scheduleDirect, which a caller can dispose to cancel a task that has not run yet. Only runInMain
 * and runInMainDelay run on the main thread.
 */
package qsbk.app.message.time;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainThreadRunner {
    public static Disposable runInComputeThread(Runnable r) {
        Scheduler computation = Schedulers.computation();
        return computation.scheduleDirect(r);
    }

    public static Disposable runInComputeThreadDelay(long delay, Runnable r) {
        Scheduler computation = Schedulers.computation();
        // The delay is taken as milliseconds, so 500 runs the task about half a second later.
        return computation.scheduleDirect(r, delay, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInIOThread(Runnable r) {
        return Schedulers.io().scheduleDirect(r);
    }

    public static Disposable runInIOThreadDelay(long delay, Runnable r) {
        Scheduler io = Schedulers.io();
        return io.scheduleDirect(r, delay, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInMain(Runnable r) {
        return AndroidSchedulers.mainThread().scheduleDirect(r);
    }

    public static Disposable runInMainDelay(long delay, Runnable r) {
        Scheduler mainThread = AndroidSchedulers.mainThread();
        return mainThread.scheduleDirect(r, delay, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInNewThread(Runnable r) {
        // Starts a new thread for each call instead of reusing pooled threads as io does.
        return Schedulers.newThread().scheduleDirect(r);
    }

    public static Disposable runInNewThreadDelay(long delay, Runnable r) {
        return Schedulers.newThread().scheduleDirect(r, delay, TimeUnit.MILLISECONDS);
    }

    public static Disposable runInSingle(Runnable r) {
        // Tasks on the single scheduler run one at a time, in submission order, on one shared
        // thread.
        return Schedulers.single().scheduleDirect(r);
    }

    public static Disposable runInSingleDelay(long delay, Runnable r) {
        Scheduler single = Schedulers.single();
        return single.scheduleDirect(r, delay, TimeUnit.MILLISECONDS);
    }
}
