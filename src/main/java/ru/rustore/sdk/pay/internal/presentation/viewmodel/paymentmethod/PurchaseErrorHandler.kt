/*
 * Turns a failure in the payment method flow into an error result and routes it through the
 * owner's router. The purchase kind is fixed when the handler is built, but the purchase itself is
 * read from the service locator at the time of failure. A missing purchase is not an error here:
 * each id field simply becomes null.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult

internal class PurchaseErrorHandler(
    private val activePurchase: ActivePurchase?,
    private val owner: PaymentMethodViewModel,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        when (activePurchase) {
            is ActivePurchase.ActiveApplication -> {
                val purchase = owner.serviceLocator.applicationPurchaseProvider.value.get()
                owner.router().navigator.navigate(
                    PurchaseResult.ApplicationResult.ApplicationError(
                        purchase?.purchaseId,
                        purchase?.invoiceId,
                        purchase?.purchaseType,
                        throwable,
                    )
                )
            }
            is ActivePurchase.ActiveProduct -> {
                val purchase = owner.serviceLocator.productPurchaseProvider.value.get()
                owner.router().navigator.navigate(
                    PurchaseResult.ProductResult.ProductError(
                        purchase?.orderId,
                        purchase?.purchaseId,
                        purchase?.productId,
                        purchase?.invoiceId,
                        purchase?.productDetails?.quantity,
                        purchase?.purchaseType,
                        purchase?.isSubscription,
                        throwable,
                    )
                )
            }
            // With no active purchase, the failure is dropped and no navigation happens.
            null -> Unit
        }
    }
}
