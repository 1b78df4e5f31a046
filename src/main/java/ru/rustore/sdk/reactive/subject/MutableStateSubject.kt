/*
 * Keeps a current value and pushes it to subscribed observers. Setting value stores it and calls
 * onNext on each observer. A new subscriber is registered first and then given the current value.
 * asSubject exposes the same subject without the setter.
 */
package ru.rustore.sdk.reactive.subject

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.ActionDisposable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/** Gives each observer the current value on subscribe and every value set later, until it disposes. */
class MutableStateSubject<T>(initial: T) : Subject<T>() {
    private val observers = CopyOnWriteArrayList<ObservableObserver<T>>()

    @Volatile
    override var value: T = initial
        set(value) {
            field = value
            // Every assignment notifies, even one equal to the old value; the copy-on-write list
            // lets an observer unsubscribe during its own callback without disturbing this loop.
            observers.forEach { it.onNext(value) }
        }

    override fun subscribe(observer: ObservableObserver<T>) {
        observers += observer
        observer.onSubscribe(ActionDisposable { observers.remove(observer) })
        // The check skips the current value when the observer already disposed inside onSubscribe.
        if (observer in observers) observer.onNext(value)
    }
}

/** The read-only view. */
fun <T> MutableStateSubject<T>.asSubject(): Subject<T> = object : Subject<T>() {
    override val value: T get() = this@asSubject.value
    override fun subscribe(observer: ObservableObserver<T>) = this@asSubject.subscribe(observer)
}
