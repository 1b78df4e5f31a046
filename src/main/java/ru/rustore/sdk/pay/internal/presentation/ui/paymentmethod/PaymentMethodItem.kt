/*
 * Wraps a payment type as one entry in the payment method list.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.paymentmethod

import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType

internal data class PaymentMethodItem(val paymentType: PaymentType)
