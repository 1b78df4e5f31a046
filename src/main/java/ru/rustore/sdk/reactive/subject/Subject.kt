package ru.rustore.sdk.reactive.subject

import ru.rustore.sdk.reactive.observable.Observable

/** An observable that holds a current value. */
abstract class Subject<T> : Observable<T>() {
    /**
     * Readable at any time without subscribing.
     */
    abstract val value: T
}
