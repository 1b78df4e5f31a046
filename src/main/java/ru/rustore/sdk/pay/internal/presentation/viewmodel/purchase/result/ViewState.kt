/*
 * Lists the states the purchase result screen can be in. Every state carries isSandbox, so the
 * sandbox marker can be shown whatever the outcome. Success and error states hold the purchase or
 * result of their kind, application or product. PresentationError instead carries an optional
 * message.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.result

import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchase
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchase
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult

internal sealed interface ViewState {

    data class Initial(val isSandbox: Boolean) : ViewState

    data class ApplicationSuccess(val purchase: ApplicationPurchase, val isSandbox: Boolean) : ViewState

    /**
     * Only the product success state has an isLoading flag.
     */
    data class ProductSuccess(
        val purchase: ProductPurchase,
        val isLoading: Boolean,
        val isSandbox: Boolean,
    ) : ViewState

    data class ApplicationError(
        val result: PurchaseResult.ApplicationResult.ApplicationError,
        val isSandbox: Boolean,
    ) : ViewState

    data class ProductError(val result: PurchaseResult.ProductResult.ProductError, val isSandbox: Boolean) : ViewState

    data class PresentationError(val isSandbox: Boolean, val message: String?) : ViewState
}
