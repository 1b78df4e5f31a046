/*
 * Names the two purchase flows, which purchases and error results carry as purchaseType.
 */
package ru.rustore.sdk.pay.model

enum class PurchaseType { ONE_STEP, TWO_STEP }
