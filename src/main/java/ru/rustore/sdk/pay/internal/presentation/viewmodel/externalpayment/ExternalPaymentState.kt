/*
 * Carries the purchase behind an external payment, as one of two cases: an application purchase or
 * a product purchase.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.externalpayment

import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchase
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchase

/**
 * Sealed, so every when over it covers both cases.
 */
internal sealed interface ExternalPaymentState {

    data class Application(
        val purchase: ApplicationPurchase,
    ) : ExternalPaymentState

    data class Product(
        val purchase: ProductPurchase,
    ) : ExternalPaymentState
}
