/*
 * Implements a minimal single-value reactive type. A Single pushes one result into a
 * SingleObserver, and the operators wrap the observer, not the source. Every observer in a chain
 * shares the one CompositeDisposable created by subscribe, so disposing the returned handle mutes
 * all callbacks and cancels every task scheduled through later. delay and observeOn move delivery
 * onto a dispatcher, while subscribeOn moves the upstream subscription itself.
 */
package ru.rustore.sdk.reactive.single

import ru.rustore.sdk.reactive.core.CompositeDisposable
import ru.rustore.sdk.reactive.core.Dispatcher
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable

/** A source of one value or one error. */
fun interface Single<T> {

    fun subscribe(observer: SingleObserver<T>)

    companion object {
        // block runs synchronously on the subscribing thread, and runCatching wraps only block, so
        // an exception thrown inside the success callback escapes to the caller instead of
        // reaching onError.
        fun <T> from(block: () -> T): Single<T> = Single { observer ->
            runCatching(block).fold(observer::onSuccess, observer::onError)
        }
    }
}

/** Delivers to its callbacks until [disposable] is disposed, which also cancels work scheduled by [later]. */
class SingleObserver<T> internal constructor(
    private val disposable: CompositeDisposable,
    private val success: (T) -> Unit,
    private val error: (Throwable) -> Unit,
) {
    fun onSuccess(item: T) {
        // The disposed flag is checked on each delivery, so a task already running when the chain
        // is disposed still stops before calling back.
        if (!disposable.isDisposed) success(item)
    }

    fun onError(e: Throwable) {
        if (!disposable.isDisposed) error(e)
    }

    internal fun <U> forward(success: (U) -> Unit, error: (Throwable) -> Unit = ::onError) =
        SingleObserver(disposable, success, error)

    /**
     * The scheduled handle joins the shared composite; if that composite is already disposed, add
     * disposes the handle at once, which cancels the task.
     */
    internal fun later(dispatcher: Dispatcher, delayMillis: Long = 0, task: () -> Unit) =
        disposable.add(dispatcher.schedule(delayMillis, task))
}

/**
 * Only success is delayed; an error passes at once through forward's default onError. For example,
 * delay(500) on a value ready at t=0 delivers it at about t=500 on an io thread.
 */
fun <T> Single<T>.delay(millis: Long): Single<T> = Single { observer ->
    subscribe(observer.forward({ item -> observer.later(Dispatchers.io, millis) { observer.onSuccess(item) } }))
}

fun <T> Single<T>.subscribeOn(dispatcher: Dispatcher): Single<T> = Single { observer ->
    observer.later(dispatcher) { subscribe(observer) }
}

fun <T> Single<T>.observeOn(dispatcher: Dispatcher): Single<T> = Single { observer ->
    subscribe(
        observer.forward(
            { item -> observer.later(dispatcher) { observer.onSuccess(item) } },
            { e -> observer.later(dispatcher) { observer.onError(e) } },
        )
    )
}

/** An error that reaches here has no handler and is thrown on the thread that delivers it. */
fun <T> Single<T>.subscribe(onSuccess: (T) -> Unit): Disposable {
    val disposable = CompositeDisposable()
    subscribe(SingleObserver(disposable, onSuccess) { throw it })
    return disposable
}
