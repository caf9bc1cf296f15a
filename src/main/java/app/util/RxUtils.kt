package app.util

import java.util.concurrent.TimeUnit

/**
 * Lets a chain end with .addTo(x) instead of being wrapped in x.c(...).
 */
fun m.b.r.b.addTo(disposable: m.b.u.a.b) {
    disposable.c(this)
}

// Debounces on the computation scheduler
fun <T> m.b.h_2<T>.debounceTakeFirst(
    timeout: Long = 316L,
    unit: TimeUnit = TimeUnit.MILLISECONDS
): m.b.h_2<T> = l(timeout, unit, m.b.x.a.a())

// Subscribes on a background scheduler and observes on the Android main thread
fun m.b.b.withSchedulers() = h(m.b.x.a.b()).d(m.b.q.b.a.a())

fun <T> m.b.h_2<T>.withSchedulers() = E(m.b.x.a.b()).w(m.b.q.b.a.a())

fun <T> m.b.n_2<T>.withSchedulers() = i(m.b.x.a.b()).f(m.b.q.b.a.a())
