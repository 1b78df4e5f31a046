/*
 * Wraps a finished purchase result as the only kind of state an active purchase holds.
 */
package ru.rustore.sdk.pay.internal.purchase.active.domain

import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult

internal sealed interface ActivePurchaseState {
    data class Result(val result: PurchaseResult) : ActivePurchaseState
}
