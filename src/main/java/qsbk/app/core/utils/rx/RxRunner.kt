package qsbk.app.core.utils.rx

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs a block on the main thread or on the io pool through Rx schedulers.
 */
object RxRunner {
    @JvmStatic
    fun runInMain(action: () -> Unit): Disposable =
        Completable.fromAction { action() }.subscribeOn(AndroidSchedulers.mainThread()).subscribe({}, { it.printStackTrace() })

    @JvmStatic
    fun runInIo(action: () -> Unit): Disposable =
        Completable.fromAction { action() }.subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() })
}
