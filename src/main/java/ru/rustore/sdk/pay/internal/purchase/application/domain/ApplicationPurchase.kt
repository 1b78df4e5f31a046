/*
 * Describes an application purchase by its identifiers and type. The payment type starts null.
 * copyWithPaymentType returns a new instance with the type set and leaves the original unchanged.
 */
package ru.rustore.sdk.pay.internal.purchase.application.domain

import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

internal data class ApplicationPurchase(
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
    val paymentType: PaymentType? = null,
) {
    fun copyWithPaymentType(paymentType: PaymentType) = copy(paymentType = paymentType)
}
