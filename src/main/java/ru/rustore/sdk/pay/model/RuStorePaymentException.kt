/*
 * Defines the public payment errors as a sealed hierarchy, so a when over them can be exhaustive;
 * RuStorePayInvalidActivePurchase carries no message.
 */
package ru.rustore.sdk.pay.model

sealed class RuStorePaymentException(message: String? = null) : RuntimeException(message) {

    class RuStorePayClientNotCreated(message: String) : RuStorePaymentException(message)

    class RuStorePayInvalidActivePurchase : RuStorePaymentException()

    class RuStorePaymentCommonException(message: String) : RuStorePaymentException(message)
}
