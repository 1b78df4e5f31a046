/*
 * Defines cancellable handles. ActionDisposable runs its action at most once. CompositeDisposable
 * groups handles so that one dispose cancels them all. The composite changes its list under its
 * own lock but calls the children's dispose only after releasing it.
 */
package ru.rustore.sdk.reactive.core

import java.util.concurrent.atomic.AtomicBoolean

interface Disposable {
    val isDisposed: Boolean
    fun dispose()
}

/** Runs [onDispose] once, on the first dispose. */
internal class ActionDisposable(private val onDispose: () -> Unit = {}) : Disposable {
    private val disposed = AtomicBoolean()
    override val isDisposed: Boolean get() = disposed.get()
    override fun dispose() {
        // compareAndSet lets only the first of several racing callers run onDispose.
        if (disposed.compareAndSet(false, true)) onDispose()
    }
}

/** Disposes every added child on dispose; a child added afterwards is disposed at once. */
internal class CompositeDisposable : Disposable {
    private val children = mutableListOf<Disposable>()
    @Volatile
    override var isDisposed = false
        private set

    fun add(child: Disposable) {
        // Checking isDisposed and adding under the same lock as dispose means a child is either
        // collected by dispose or disposed here, never left out.
        val late = synchronized(this) { isDisposed.also { if (!it) children += child } }
        if (late) child.dispose()
    }

    override fun dispose() {
        val disposing = synchronized(this) {
            if (isDisposed) return
            isDisposed = true
            // The list is copied and then cleared, so the children are disposed outside the lock
            // and the composite holds no reference to them afterwards.
            children.toList().also { children.clear() }
        }
        disposing.forEach { it.dispose() }
    }
}
