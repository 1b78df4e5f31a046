/*
 * Builds the fixed purchases the pay tests compare against and installs a service locator holding
 * them as the global instance. The ids keep application data (p1, i1) apart from product data (o2,
 * p2, i2). productError mirrors productPurchase's ids and quantity, so an expected error equals
 * one built by the code under test for the same cause.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import ru.rustore.sdk.pay.internal.di.ServiceLocator
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase
import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchase
import ru.rustore.sdk.pay.internal.purchase.product.domain.*
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ProductResult.ProductError
import ru.rustore.sdk.pay.model.*

internal fun appPurchase(paymentType: PaymentType? = null) =
    ApplicationPurchase(PurchaseId("p1"), InvoiceId("i1"), PurchaseType.ONE_STEP, paymentType)

internal fun productPurchase(paymentType: PaymentType? = null) = ProductPurchase(
    OrderId("o2"), PurchaseId("p2"), ProductId("sku"), InvoiceId("i2"), PurchaseType.TWO_STEP,
    ProductDetails(ProductType.SUBSCRIPTION, Quantity(2)), paymentType,
)

internal fun productError(cause: Throwable) = ProductError(
    OrderId("o2"), PurchaseId("p2"), ProductId("sku"), InvoiceId("i2"), Quantity(2), PurchaseType.TWO_STEP, true, cause,
)

/** The set-up pay client's locator with both purchases; [active] is the active one. */
internal fun locator(active: ActivePurchase?, isSandbox: Boolean = false) = ServiceLocator(isSandbox).apply {
    // All three providers are filled before the locator becomes the instance.
    activePurchaseProvider.value.set(active)
    applicationPurchaseProvider.value.set(appPurchase())
    productPurchaseProvider.value.set(productPurchase())
    // Installing the locator last means tests see a filled one. Each call replaces whatever
    // locator an earlier test installed.
    ServiceLocator.instance = this
}

/**
 * Putting the view model in a throwaway store and clearing that store is how a test makes
 * onCleared run.
 */
internal fun clear(viewModel: ViewModel) = ViewModelStore().apply { put("vm", viewModel) }.clear()
