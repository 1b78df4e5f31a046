/*
 * Builds the analytics event for the active purchase, reading it fresh from the service locator on
 * every call. Application purchases are tagged APPLICATION. Product purchases get their type from
 * AnalyticsMapper, based on the product type. Both events carry the invoice and purchase ids.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsEvent
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsPurchaseType
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsMapper
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase

internal class AnalyticsEventFactory(
    private val owner: PaymentMethodViewModel,
) : () -> AnalyticsEvent {

    override fun invoke(): AnalyticsEvent {
        return when (owner.serviceLocator.activePurchaseProvider.value.get()) {
            is ActivePurchase.ActiveApplication -> {
                // Throws IllegalArgumentException when the active kind is set but its purchase is
                // missing.
                val purchase = requireNotNull(owner.serviceLocator.applicationPurchaseProvider.value.get())
                AnalyticsEvent(
                    purchaseType = AnalyticsPurchaseType.APPLICATION,
                    invoiceId = purchase.invoiceId,
                    purchaseId = purchase.purchaseId,
                )
            }
            is ActivePurchase.ActiveProduct -> {
                val purchase = requireNotNull(owner.serviceLocator.productPurchaseProvider.value.get())
                AnalyticsEvent(
                    purchaseType = AnalyticsMapper.toPurchaseType(purchase.productDetails.productType),
                    invoiceId = purchase.invoiceId,
                    purchaseId = purchase.purchaseId,
                )
            }
            else -> {
                // Any other active purchase value throws IllegalStateException, so this factory
                // must only be called while one of the two purchase kinds is active.
                error("Wrong active purchase type")
            }
        }
    }
}
