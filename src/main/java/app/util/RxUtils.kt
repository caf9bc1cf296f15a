package app.util

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Lets a chain end with .addTo(x) instead of being wrapped in x.add(...).
 */
fun Disposable.addTo(disposable: DisposableContainer) {
    disposable.add(this)
}

// Debounces on the computation scheduler
fun <T> Observable<T>.debounceTakeFirst(
    timeout: Long = 316L,
    unit: TimeUnit = TimeUnit.MILLISECONDS
): Observable<T> = throttleFirst(timeout, unit, Schedulers.computation())

// Subscribes on a background scheduler and observes on the Android main thread
fun Completable.withSchedulers() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.withSchedulers() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.withSchedulers() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.applySchedulers() = withSchedulers()

fun <T> Observable<T>.applySchedulers() = withSchedulers()

fun <T> Single<T>.applySchedulers() = withSchedulers()
