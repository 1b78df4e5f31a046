/*
 * Central registry for the pay SDK's components, reached through one process-wide instance held in
 * the companion. Each property is a Kotlin Lazy in the default synchronized mode, so its object is
 * built once, on the first read of value, even across threads. The application and product paths
 * each get their own PaymentProcessor. paymentTypeUseCase reads paymentTypeRepository's value when
 * it is built, so the two share one repository.
 */
package ru.rustore.sdk.pay.internal.di

import ru.rustore.sdk.pay.internal.coupon.domain.CouponUseCase
import ru.rustore.sdk.pay.internal.payment.domain.PaymentProcessor
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeRepository
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeUseCase
import ru.rustore.sdk.pay.internal.presentation.analytics.PurchaseAnalytics
import ru.rustore.sdk.pay.internal.presentation.router.PaymentMethodRouter
import ru.rustore.sdk.pay.internal.presentation.router.PurchaseResultRouter
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseStore
import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchase
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchase
import ru.rustore.sdk.pay.internal.sandbox.SandboxSettings
import ru.rustore.sdk.pay.model.RuStorePaymentException

/** The pay SDK's parts, each made on first use. */
internal class ServiceLocator(isSandbox: Boolean = false) {
    val activePurchaseProvider = lazy { ValueProvider<ActivePurchase>() }
    val applicationPurchaseProvider = lazy { ValueProvider<ApplicationPurchase>() }
    val productPurchaseProvider = lazy { ValueProvider<ProductPurchase>() }
    val activePurchaseStore = lazy { ActivePurchaseStore() }
    val purchaseResultRouter = lazy { PurchaseResultRouter() }
    val paymentMethodRouter = lazy { PaymentMethodRouter() }
    /**
     * isSandbox is captured by the lambda and used only when sandboxSettings is first read.
     */
    val sandboxSettings = lazy { SandboxSettings(isSandbox) }
    val couponUseCase = lazy { CouponUseCase() }
    val analytics = lazy { PurchaseAnalytics() }
    val paymentTypeRepository = lazy { PaymentTypeRepository() }
    val paymentTypeUseCase = lazy { PaymentTypeUseCase(paymentTypeRepository.value) }
    val applicationPaymentProcessor = lazy { PaymentProcessor() }
    val productPaymentProcessor = lazy { PaymentProcessor() }

    companion object {
        /** Set by whoever sets up the pay client. */
        @Volatile
        var instance: ServiceLocator? = null

        /**
         * Throws RuStorePayClientNotCreated while instance is still null, so callers receive a
         * non-null locator without checking.
         */
        fun getInstanceOrThrow(): ServiceLocator = instance
            ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )
    }
}
