/*
 * Carries navigation requests from the payment method flow to whoever observes the navigator. Each
 * navigate call replaces the current destination in a state subject. Subscribers get the latest
 * value when they subscribe and each value set after that. The destination starts as null, which
 * means no navigation has happened yet.
 */
package ru.rustore.sdk.pay.internal.presentation.router

import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

/** Leads from the payment method screen to the card entry page or to a result. */
internal class PaymentMethodRouter {
    val navigator = Navigator()

    sealed interface Destination {
        data class CardEntry(val url: String) : Destination
        data class Result(val result: PurchaseResult) : Destination
    }

    class Navigator {
        /**
         * Only the latest destination is kept: one set before anyone subscribes is still delivered
         * on subscribe, but earlier ones are overwritten, and setting an equal destination
         * notifies again.
         */
        private val mutableDestination = MutableStateSubject<Destination?>(null)
        val destination: Subject<Destination?> = mutableDestination.asSubject()

        fun navigate(url: String) {
            mutableDestination.value = Destination.CardEntry(url)
        }

        fun navigate(result: PurchaseResult) {
            mutableDestination.value = Destination.Result(result)
        }
    }
}
