/*
 * Lists the kinds of payment; NewCard, a singleton object, is the only kind declared.
 */
package ru.rustore.sdk.pay.internal.payment.type.domain

internal sealed interface PaymentType {
    data object NewCard : PaymentType
}
