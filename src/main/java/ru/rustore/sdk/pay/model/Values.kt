/*
 * Wraps each identifier and amount in an inline value class. A PurchaseId can then not be passed
 * where an InvoiceId is expected, while at run time the bare String or Int is usually used.
 */
package ru.rustore.sdk.pay.model

@JvmInline
value class PurchaseId(val value: String)

@JvmInline
value class ProductId(val value: String)

@JvmInline
value class InvoiceId(val value: String)

@JvmInline
value class OrderId(val value: String)

@JvmInline
value class Description(val value: String)

@JvmInline
value class Price(val value: Int)

@JvmInline
value class AmountLabel(val value: String)

@JvmInline
value class Currency(val value: String)

@JvmInline
value class Quantity(val value: Int)

@JvmInline
value class DeveloperPayload(val value: String)
