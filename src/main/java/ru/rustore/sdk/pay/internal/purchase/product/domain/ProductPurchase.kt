/*
 * Describes a product purchase by its identifiers, purchase type and product details. The order id
 * may be null. The payment type starts null until copyWithPaymentType returns a copy with it set.
 */
package ru.rustore.sdk.pay.internal.purchase.product.domain

import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Quantity

internal data class ProductPurchase(
    val orderId: OrderId?,
    val purchaseId: PurchaseId,
    val productId: ProductId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
    val productDetails: ProductDetails,
    val paymentType: PaymentType? = null,
) {
    /**
     * Computed from productDetails on each read: a SUBSCRIPTION product gives true, while
     * CONSUMABLE or NON_CONSUMABLE gives false.
     */
    val isSubscription: Boolean get() = productDetails.productType == ProductType.SUBSCRIPTION

    fun copyWithPaymentType(paymentType: PaymentType) = copy(paymentType = paymentType)
}

internal data class ProductDetails(
    val productType: ProductType,
    val quantity: Quantity,
)
