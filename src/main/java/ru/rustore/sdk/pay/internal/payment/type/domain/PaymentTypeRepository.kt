package ru.rustore.sdk.pay.internal.payment.type.domain

/** The payment type the user selected, or null. */
internal class PaymentTypeRepository {
    /**
     * Volatile so a selection made on one thread is seen by readers on others.
     */
    @Volatile
    var selected: PaymentType? = null
        private set

    fun select(type: PaymentType) {
        selected = type
    }

    fun reset() {
        selected = null
    }
}
