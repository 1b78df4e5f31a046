/*
 * Holds one purchase as a read-only value whose equality, hash and text form cover every
 * constructor field. The purchase time is compared and printed as epoch milliseconds, so two Date
 * objects for the same instant give equal purchases.
 */
package ru.rustore.sdk.pay.model

import java.util.Date

class Purchase(
    val purchaseId: PurchaseId,
    val productId: ProductId,
    val invoiceId: InvoiceId,
    val orderId: OrderId?,
    val purchaseType: PurchaseType,
    val productType: ProductType,
    val description: Description,
    val purchaseTime: Date?,
    val price: Price,
    val amountLabel: AmountLabel,
    val currency: Currency,
    val quantity: Quantity,
    val status: PurchaseStatus,
    val developerPayload: DeveloperPayload?,
    val sandbox: Boolean
) {

    /**
     * Checks fields in constructor order and returns false at the first mismatch, so purchases
     * differing only in the sandbox flag are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Purchase) return false

        if (purchaseId != other.purchaseId) return false
        if (productId != other.productId) return false
        if (invoiceId != other.invoiceId) return false
        if (orderId != other.orderId) return false
        if (purchaseType != other.purchaseType) return false
        if (productType != other.productType) return false
        if (description != other.description) return false
        // Null on both sides counts as equal, but null against a set time does not.
        if (purchaseTime?.time != other.purchaseTime?.time) return false
        if (price != other.price) return false
        if (amountLabel != other.amountLabel) return false
        if (currency != other.currency) return false
        if (quantity != other.quantity) return false
        if (status != other.status) return false
        if (developerPayload != other.developerPayload) return false
        if (sandbox != other.sandbox) return false

        return true
    }

    /**
     * Uses the multiply-by-31 scheme so that purchases equal under equals hash alike; nullable
     * fields use Kotlin's null-safe hashCode, which gives 0 for null.
     */
    override fun hashCode(): Int {
        var result = purchaseId.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + invoiceId.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + description.hashCode()
        // Date's hash comes from its millisecond value, which matches the millisecond comparison
        // in equals.
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + amountLabel.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + quantity.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + developerPayload.hashCode()
        result = 31 * result + sandbox.hashCode()
        return result
    }

    override fun toString(): String = StringBuilder("Purchase(").apply {
        append(
            "purchaseId=$purchaseId, "
        )
        append(
            "productId=$productId, "
        )
        append(
            "invoiceId=$invoiceId, "
        )
        append(
            "orderId=$orderId, "
        )
        append(
            "purchaseType=$purchaseType, "
        )
        append(
            "productType=$productType, "
        )
        append(
            "description=$description, "
        )
        // Shows epoch milliseconds, or null when there is no time, rather than a formatted date.
        append(
            "purchaseTime=${purchaseTime?.time}, "
        )
        append(
            "price=$price, "
        )
        append(
            "amountLabel=$amountLabel, "
        )
        append(
            "currency=$currency, "
        )
        append(
            "quantity=$quantity, "
        )
        append(
            "status=$status, "
        )
        // Only the payload and sandbox values are wrapped in single quotes, so a missing payload
        // prints as 'null'.
        append(
            "developerPayload='$developerPayload', "
        )
        append(
            "sandbox='$sandbox'"
        )
        append(")")
    }.toString()
}
