/*
 * Lists the product kinds; AnalyticsMapper maps each one to an analytics purchase type.
 */
package ru.rustore.sdk.pay.model

enum class ProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION }
