/*
 * Holds the payment type currently active, as a plain value compared by its field.
 */
package ru.rustore.sdk.pay.internal.payment.method.domain

import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType

internal data class ActivePaymentMethod(val paymentType: PaymentType)
