/*
 * Keeps the active purchase state in a volatile field, null until assigned.
 */
package ru.rustore.sdk.pay.internal.purchase.active.domain

internal class ActivePurchaseStore {
    @Volatile
    var state: ActivePurchaseState? = null
}
