/*
 * Names the purchase kinds that analytics reports; APPLICATION has no ProductType counterpart.
 */
package ru.rustore.sdk.pay.internal.presentation.analytics

internal enum class AnalyticsPurchaseType { APPLICATION, NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION }
