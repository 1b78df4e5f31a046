/*
 * Turns a failure while checking a purchase into the view model's matching error result and hands
 * it to the purchase result router.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.externalpayment

internal class PurchaseCheckingErrorHandler(
    private val viewModel: ExternalPaymentViewModel,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        val purchaseResult = viewModel.toPurchaseResult(throwable)
        viewModel.serviceLocator.purchaseResultRouter.value.navigator.navigate(purchaseResult)
    }
}
