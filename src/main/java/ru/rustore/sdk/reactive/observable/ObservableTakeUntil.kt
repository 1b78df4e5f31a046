package ru.rustore.sdk.reactive.observable

/** Forwards the first upstream item that [predicate] accepts, then completes (see [WrappedObserver]). */
class ObservableTakeUntil<T>(
    private val upstream: Observable<T>,
    val predicate: (T) -> Boolean,
) : Observable<T>() {

    override fun subscribe(observer: ObservableObserver<T>) {
        // A fresh wrapper for each subscribe; it receives this instance and with it the public
        // predicate.
        upstream.subscribe(WrappedObserver(observer, this))
    }
}

fun <T> Observable<T>.takeUntil(predicate: (T) -> Boolean): Observable<T> = ObservableTakeUntil(this, predicate)
