package ru.rustore.sdk.reactive.observable

import ru.rustore.sdk.reactive.core.Disposable

interface ObservableObserver<T> {
    /**
     * Gets the handle that ends this subscription.
     */
    fun onSubscribe(d: Disposable)
    fun onNext(item: T)
    fun onError(e: Throwable)
    fun onComplete()
}

/** A source of items that each subscribed observer receives. */
abstract class Observable<T> {
    abstract fun subscribe(observer: ObservableObserver<T>)
}
