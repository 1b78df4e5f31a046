/*
 * Formats pay sheet outcomes as single log lines. Each public method pairs field names with values
 * and hands them to send, which writes one info-level entry. A null value is printed as the text
 * null rather than dropped, so an event's fields always appear in the same order.
 */
package ru.rustore.sdk.pay.internal.presentation.analytics

import android.util.Log
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PurchaseId

/** Writes each pay sheet event to the Android log under [TAG] as "name field=value, ...". */
internal class PurchaseAnalytics {

    /**
     * couponId and orderId may be null and are then logged as couponId=null and orderId=null.
     */
    fun sendPaySheetSuccess(
        analyticsProductType: AnalyticsPurchaseType,
        invoiceId: InvoiceId,
        purchaseId: PurchaseId,
        couponId: String?,
        orderId: OrderId?,
    ) = send(
        "paySheetSuccess",
        "purchaseType" to analyticsProductType, "invoiceId" to invoiceId.value,
        "purchaseId" to purchaseId.value, "couponId" to couponId, "orderId" to orderId?.value,
    )

    fun sendPaySheetAutoClose(
        analyticsProductType: AnalyticsPurchaseType,
        invoiceId: InvoiceId,
        purchaseId: PurchaseId,
    ) = send(
        "paySheetAutoClose",
        "purchaseType" to analyticsProductType, "invoiceId" to invoiceId.value, "purchaseId" to purchaseId.value,
    )

    /**
     * Unlike the other events, every identifier here may be null; only errorType is required.
     */
    fun sendPaySheetFailure(
        analyticsProductType: AnalyticsPurchaseType?,
        invoiceId: InvoiceId?,
        purchaseId: PurchaseId?,
        errorMessage: String?,
        errorType: String,
    ) = send(
        "paySheetFailure",
        "purchaseType" to analyticsProductType, "invoiceId" to invoiceId?.value, "purchaseId" to purchaseId?.value,
        "errorMessage" to errorMessage, "errorType" to errorType,
    )

    private fun send(name: String, vararg fields: Pair<String, Any?>) {
        // joinToString puts the name and a space before the first pair and separates pairs with ",
        // "; for example, paySheetAutoClose with CONSUMABLE, invoice i1 and purchase p1 logs
        // "paySheetAutoClose purchaseType=CONSUMABLE, invoiceId=i1, purchaseId=p1".
        Log.i(TAG, fields.joinToString(prefix = "$name ") { (key, value) -> "$key=$value" })
    }

    companion object {
        const val TAG = "PurchaseAnalytics"
    }
}
