/*
 * Clears the selected payment type by delegating straight to the repository's reset.
 */
package ru.rustore.sdk.pay.internal.payment.type.domain

internal class PaymentTypeUseCase(private val repository: PaymentTypeRepository) {
    fun resetPaymentType() = repository.reset()
}
