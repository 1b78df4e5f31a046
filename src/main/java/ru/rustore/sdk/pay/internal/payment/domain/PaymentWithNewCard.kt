package ru.rustore.sdk.pay.internal.payment.domain

/** A payment started with a card not yet entered; [redirectUrl] is the card entry page. */
internal data class PaymentWithNewCard(
    val paymentId: String,
    val redirectUrl: String,
)
