/*
 * Provides two dispatchers. io runs tasks on a shared pool of two daemon threads, built on first
 * use. main posts tasks to the Android main looper. Each returns a handle whose dispose cancels
 * the task if it has not started.
 */
package ru.rustore.sdk.reactive.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs a task after a delay; disposing the returned handle cancels it if it has not run yet. */
fun interface Dispatcher {
    fun schedule(delayMillis: Long, task: () -> Unit): Disposable
}

object Dispatchers {

    val io: Dispatcher by lazy {
        // Daemon threads do not keep the JVM alive when other threads finish.
        val executor = Executors.newScheduledThreadPool(2) { runnable ->
            Thread(runnable, "reactive-io").apply { isDaemon = true }
        }
        Dispatcher { delayMillis, task ->
            val future = executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
            // cancel(false) does not interrupt a task that is already running.
            ActionDisposable { future.cancel(false) }
        }
    }

    /**
     * A new Handler is made on every call; all of them post to the same main looper.
     */
    val main = Dispatcher { delayMillis, task ->
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable(task)
        handler.postDelayed(runnable, delayMillis)
        // removeCallbacks drops the runnable only while it is still queued.
        ActionDisposable { handler.removeCallbacks(runnable) }
    }
}
