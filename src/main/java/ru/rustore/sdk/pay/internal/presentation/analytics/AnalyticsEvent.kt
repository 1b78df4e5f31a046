/*
 * Bundles a purchase's analytics type with its invoice and purchase identifiers into one value
 * compared field by field.
 */
package ru.rustore.sdk.pay.internal.presentation.analytics

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal data class AnalyticsEvent(
    val purchaseType: AnalyticsPurchaseType,
    val invoiceId: InvoiceId,
    val purchaseId: PurchaseId,
)
