/*
 * Checks the Purchase model's value semantics. Equal fields give equal objects and hash codes,
 * while a different time or a missing payload breaks equality. toString prints each field in
 * constructor order.
 */
package ru.rustore.sdk.pay.model

import java.util.Date
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * The defaults build the same purchase on each call. Time and payload are the two fields the
     * test varies.
     */
    private fun purchase(time: Long = 1000, payload: String? = "x") = Purchase(
        PurchaseId("p"), ProductId("sku"), InvoiceId("i"), null, PurchaseType.ONE_STEP, ProductType.CONSUMABLE,
        Description("d"), Date(time), Price(100), AmountLabel("1 RUB"), Currency("RUB"), Quantity(1),
        PurchaseStatus.PAID, payload?.let(::DeveloperPayload), true,
    )

    @Test
    fun equalityHashAndText() {
        val purchase = purchase()
        assertEquals(purchase, purchase())
        assertEquals(purchase.hashCode(), purchase().hashCode())
        assertNotEquals(purchase, purchase(time = 1001))
        assertNotEquals(purchase, purchase(payload = null))
        // The time prints as the epoch milliseconds given to Date, not as a formatted date. Only
        // the payload and the sandbox flag appear in single quotes.
        assertEquals(
            "Purchase(purchaseId=PurchaseId(value=p), productId=ProductId(value=sku), invoiceId=InvoiceId(value=i), " +
                "orderId=null, purchaseType=ONE_STEP, productType=CONSUMABLE, description=Description(value=d), " +
                "purchaseTime=1000, price=Price(value=100), amountLabel=AmountLabel(value=1 RUB), " +
                "currency=Currency(value=RUB), quantity=Quantity(value=1), status=PAID, " +
                "developerPayload='DeveloperPayload(value=x)', sandbox='true')",
            purchase.toString(),
        )
    }
}
