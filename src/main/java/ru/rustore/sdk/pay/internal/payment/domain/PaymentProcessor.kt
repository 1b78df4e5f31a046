package ru.rustore.sdk.pay.internal.payment.domain

import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

/** Holds the id of the payment being processed, for the screen that follows it. */
internal class PaymentProcessor {
    /**
     * Starts as null, so subscribers see null until the first call to process.
     */
    private val mutablePaymentId = MutableStateSubject<String?>(null)
    /**
     * A read-only view; only process changes the id.
     */
    val paymentId: Subject<String?> = mutablePaymentId.asSubject()

    fun process(paymentId: String) {
        mutablePaymentId.value = paymentId
    }
}
