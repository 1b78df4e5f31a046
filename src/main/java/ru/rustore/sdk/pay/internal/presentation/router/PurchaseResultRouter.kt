/*
 * Publishes the purchase result to show through a state subject that starts at null. Observers get
 * the current result when they subscribe and every result navigated to afterwards. Each navigate
 * overwrites the previous result.
 */
package ru.rustore.sdk.pay.internal.presentation.router

import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

/** Leads to the purchase result screen. */
internal class PurchaseResultRouter {
    val navigator = Navigator()

    class Navigator {
        private val mutableDestination = MutableStateSubject<PurchaseResult?>(null)
        val destination: Subject<PurchaseResult?> = mutableDestination.asSubject()

        fun navigate(result: PurchaseResult) {
            mutableDestination.value = result
        }
    }
}
