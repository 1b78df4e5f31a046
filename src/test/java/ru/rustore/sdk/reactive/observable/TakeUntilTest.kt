/*
 * Checks the takeUntil operator on a state subject. The predicate sees the current value on
 * subscribe and then each later value. Only the first item that passes is forwarded, after which
 * the stream completes and later values are neither tested nor delivered. A predicate that throws
 * ends the stream with that error.
 */
package ru.rustore.sdk.reactive.observable

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.subject.MutableStateSubject

@RunWith(RobolectricTestRunner::class)
class TakeUntilTest {

    private class Recorder : ObservableObserver<Int> {
        val events = mutableListOf<Any>()
        /**
         * The subscription handle is ignored, and the recorder only keeps events in arrival order.
         */
        override fun onSubscribe(d: Disposable) = Unit
        override fun onNext(item: Int) { events += item }
        override fun onError(e: Throwable) { events += e }
        override fun onComplete() { events += "complete" }
    }

    @Test
    fun forwardsFirstMatchThenCompletesAndDisposesUpstream() {
        val subject = MutableStateSubject(0)
        val tested = mutableListOf<Int>()
        val recorder = Recorder()
        subject.takeUntil { tested += it; it >= 2 }.subscribe(recorder)
        subject.value = 1
        subject.value = 2
        subject.value = 3
        assertEquals(listOf(2, "complete"), recorder.events)
        // The predicate never sees 3, so upstream was disposed once 2 matched.
        assertEquals(listOf(0, 1, 2), tested)
    }

    @Test
    fun throwingPredicateEndsInError() {
        val subject = MutableStateSubject(0)
        val recorder = Recorder()
        val failure = IllegalStateException()
        subject.takeUntil { if (it == 1) throw failure else false }.subscribe(recorder)
        subject.value = 1
        subject.value = 2
        // Only the thrown error is recorded: 2 is not forwarded, and no completion follows.
        assertEquals(listOf(failure), recorder.events)
    }
}
