package ru.rustore.sdk.pay.internal.purchase.active.domain

/** Which kind of purchase the pay sheet is working on. */
internal sealed interface ActivePurchase {
    /**
     * Data objects, so each has one instance and prints as its name.
     */
    data object ActiveApplication : ActivePurchase
    data object ActiveProduct : ActivePurchase
}
