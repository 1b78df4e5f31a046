/*
 * Turns purchase data into the values that analytics events carry: a product type becomes an
 * analytics purchase type, and an error becomes a type name.
 */
package ru.rustore.sdk.pay.internal.presentation.analytics

import ru.rustore.sdk.pay.model.ProductType

internal object AnalyticsMapper {

    /**
     * The when is exhaustive over ProductType, so a new constant there stops compilation here
     * until it is mapped; APPLICATION is never produced by this mapping.
     */
    fun toPurchaseType(productType: ProductType): AnalyticsPurchaseType = when (productType) {
        ProductType.NON_CONSUMABLE -> AnalyticsPurchaseType.NON_CONSUMABLE
        ProductType.CONSUMABLE -> AnalyticsPurchaseType.CONSUMABLE
        ProductType.SUBSCRIPTION -> AnalyticsPurchaseType.SUBSCRIPTION
    }

    /** The error's class name, such as RuStorePaymentCommonException. */
    fun toErrorType(throwable: Throwable): String = throwable.javaClass.simpleName
}
