package ru.rustore.sdk.pay.internal.purchase.domain

/** The outcome of paying for the active purchase. */
internal sealed interface PurchasePaymentResult {
    /**
     * Data objects with one shared instance each, so compare with == or is.
     */
    data object Success : PurchasePaymentResult
    data object Rejected : PurchasePaymentResult
}
