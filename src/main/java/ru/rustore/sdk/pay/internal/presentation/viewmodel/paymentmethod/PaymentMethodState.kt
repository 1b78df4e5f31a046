/*
 * Describes what the payment method screen shows: loading, an error, or content with the available
 * methods, the active method and the amount label.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import ru.rustore.sdk.pay.internal.payment.method.domain.ActivePaymentMethod
import ru.rustore.sdk.pay.internal.presentation.ui.paymentmethod.PaymentMethodItem
import ru.rustore.sdk.pay.model.AmountLabel

internal sealed interface PaymentMethodState {

    data class Content(
        val paymentMethods: List<PaymentMethodItem>,
        val activeMethod: ActivePaymentMethod,
        val amountLabel: AmountLabel,
    ) : PaymentMethodState

    object Loading : PaymentMethodState

    object Error : PaymentMethodState
}
