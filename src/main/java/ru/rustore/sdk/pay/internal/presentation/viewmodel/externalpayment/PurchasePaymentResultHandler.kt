/*
 * Maps a payment outcome to a purchase result and routes it through the purchase result router.
 * Success wraps the stored purchase in the success case that matches the view model's state.
 * Rejected is reported as an error result carrying a common payment exception.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.externalpayment

import ru.rustore.sdk.pay.internal.purchase.domain.PurchasePaymentResult
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchasePaymentResultHandler(
    private val viewModel: ExternalPaymentViewModel,
) : (PurchasePaymentResult) -> Unit {

    override fun invoke(result: PurchasePaymentResult) {
        when (result) {
            is PurchasePaymentResult.Success -> {
                // Both branches reuse the purchase captured when the view model was built, so no
                // new lookup happens here.
                val purchaseResult = when (val state = viewModel.mutableState.value) {
                    is ExternalPaymentState.Application -> {
                        PurchaseResult.ApplicationResult.ApplicationSuccess(state.purchase)
                    }
                    is ExternalPaymentState.Product -> {
                        PurchaseResult.ProductResult.ProductSuccess(state.purchase)
                    }
                }
                viewModel.serviceLocator.purchaseResultRouter.value.navigator.navigate(purchaseResult)
            }
            is PurchasePaymentResult.Rejected -> {
                // Reuses the view model's error mapping, so a rejection carries the same ids as
                // any other failure.
                val purchaseResult = viewModel.toPurchaseResult(
                    RuStorePaymentException.RuStorePaymentCommonException(
                        "Sbp payment was rejected"
                    )
                )
                viewModel.serviceLocator.purchaseResultRouter.value.navigator.navigate(purchaseResult)
            }
        }
    }
}
