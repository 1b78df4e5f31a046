/*
 * Drops upstream items until the until predicate accepts one, then forwards that item and
 * completes. The disposed flag lets at most one terminal event reach downstream, and the stored
 * upstream disposable is cancelled once.
 */
package ru.rustore.sdk.reactive.observable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import ru.rustore.sdk.reactive.core.Disposable

public class WrappedObserver<T> internal constructor(
    private val downstream: ObservableObserver<T>,
    private val until: ObservableTakeUntil<T>,
) : ObservableObserver<T>, Disposable {
    private val disposed = AtomicBoolean()
    private val upstreamDisposable = AtomicReference<Disposable?>(null)

    /**
     * Stores only the first disposable and cancels it at once if dispose already ran; downstream
     * gets this wrapper, so its dispose reaches upstream.
     */
    override fun onSubscribe(d: Disposable) {
        upstreamDisposable.compareAndSet(null, d)
        if (isDisposed) {
            upstreamDisposable.getAndSet(null)?.dispose()
        }

        downstream.onSubscribe(this)
    }

    override fun onComplete() {
        if (disposed.compareAndSet(false, true)) {
            downstream.onComplete()
        }
    }

    // Emits the first item matching the predicate, then completes and disposes the upstream.
    override fun onNext(item: T) {
        val result = runCatching {
            until.predicate(item)
        }

        // With predicate it > 2 over 1, 2, 3, 4, the observer drops 1 and 2, emits 3 and then
        // completes, and ignores 4.
        if (result.isSuccess && result.getOrNull() == true && disposed.compareAndSet(false, true)) {
            downstream.onNext(item)
            downstream.onComplete()
            upstreamDisposable.getAndSet(null)?.dispose()
        }

        // A throwing predicate cancels upstream before the error goes downstream.
        result.exceptionOrNull()?.let {
            if (disposed.compareAndSet(false, true)) {
                upstreamDisposable.getAndSet(null)?.dispose()
                downstream.onError(it)
            }
        }
    }

    override fun onError(e: Throwable) {
        if (disposed.compareAndSet(false, true)) {
            downstream.onError(e)
        }
    }

    override val isDisposed: Boolean
        get() = disposed.get()

    /**
     * Sends no terminal event downstream.
     */
    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            upstreamDisposable.getAndSet(null)?.dispose()
        }
    }

}
