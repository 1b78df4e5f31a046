/*
 * Starts a payment with a new card. It hands the payment id to the processor matching the active
 * purchase, records NewCard as the selected payment type, then navigates to the payment's redirect
 * URL.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import ru.rustore.sdk.pay.internal.payment.domain.PaymentWithNewCard
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase

internal class NewCardPaymentHandler(
    private val activePurchase: ActivePurchase,
    private val owner: PaymentMethodViewModel,
) : (PaymentWithNewCard) -> Unit {

    override fun invoke(paymentWithNewCard: PaymentWithNewCard) {
        when (activePurchase) {
            is ActivePurchase.ActiveApplication -> {
                owner.serviceLocator.applicationPaymentProcessor.value.process(
                    paymentWithNewCard.paymentId
                )
            }
            is ActivePurchase.ActiveProduct -> {
                owner.serviceLocator.productPaymentProcessor.value.process(
                    paymentWithNewCard.paymentId
                )
            }
        }
        owner.serviceLocator.paymentTypeRepository.value.select(PaymentType.NewCard)

        // Navigation comes last, so the redirect starts only after the processor has the payment
        // id and the payment type is selected.
        owner.router().navigator.navigate(paymentWithNewCard.redirectUrl)
    }
}
