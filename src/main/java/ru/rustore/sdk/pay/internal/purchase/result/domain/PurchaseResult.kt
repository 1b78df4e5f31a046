/*
 * Splits outcomes into application and product families, each with success, error and cancelled
 * cases. A success wraps the whole purchase. An error keeps whatever identifiers are known, each
 * nullable, plus a required cause. A cancelled result keeps only the payment type, null by
 * default, so a cancellation is recorded even when no type was chosen.
 */
package ru.rustore.sdk.pay.internal.purchase.result.domain

import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchase
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchase
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity

/** How a purchase ended, as the result screen shows it. */
internal sealed interface PurchaseResult {

    sealed interface ApplicationResult : PurchaseResult {

        data class ApplicationSuccess(val purchase: ApplicationPurchase) : ApplicationResult

        /**
         * Mirrors ApplicationPurchase's fields, but each is nullable, so an error can be built
         * before a purchase exists.
         */
        data class ApplicationError(
            val purchaseId: PurchaseId?,
            val invoiceId: InvoiceId?,
            val purchaseType: PurchaseType?,
            val cause: Throwable,
            val paymentType: PaymentType? = null,
        ) : ApplicationResult

        data class ApplicationCancelled(val paymentType: PaymentType? = null) : ApplicationResult
    }

    sealed interface ProductResult : PurchaseResult {

        data class ProductSuccess(val purchase: ProductPurchase) : ProductResult

        /**
         * Mirrors ProductPurchase's fields, with quantity taken out of the product details and
         * isSubscription stored as a nullable value rather than derived, because product details
         * may be absent here.
         */
        data class ProductError(
            val orderId: OrderId?,
            val purchaseId: PurchaseId?,
            val productId: ProductId?,
            val invoiceId: InvoiceId?,
            val quantity: Quantity?,
            val purchaseType: PurchaseType?,
            val isSubscription: Boolean?,
            val cause: Throwable,
            val paymentType: PaymentType? = null,
        ) : ProductResult

        data class ProductCancelled(val paymentType: PaymentType? = null) : ProductResult
    }
}
