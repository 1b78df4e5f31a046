package ru.rustore.sdk.pay.internal.di

/** Holds the current value of its kind, or null. */
internal class ValueProvider<T : Any> {
    @Volatile
    private var value: T? = null

    fun get(): T? = value

    /**
     * Setting null clears the value, and the write is seen on other threads.
     */
    fun set(value: T?) {
        this.value = value
    }
}
