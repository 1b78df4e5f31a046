/*
 * Enumerates five purchase statuses; each ordinal follows declaration order, with CREATED at 0.
 */
package ru.rustore.sdk.pay.model

enum class PurchaseStatus { CREATED, PAID, CONFIRMED, CANCELLED, REJECTED }
