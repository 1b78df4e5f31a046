/*
 * Covers the payment method screen's handlers. Paying with a new card starts the processor that
 * matches the active purchase, records NewCard as selected and routes to card entry. A purchase
 * error routes to a result screen holding an error built from the current purchase. The analytics
 * factory reads the active purchase each time it is called.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.internal.*
import ru.rustore.sdk.pay.internal.payment.domain.PaymentWithNewCard
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsEvent
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsPurchaseType.*
import ru.rustore.sdk.pay.internal.presentation.router.PaymentMethodRouter.Destination
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase.*
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ApplicationResult.ApplicationError
import ru.rustore.sdk.pay.model.*

@RunWith(RobolectricTestRunner::class)
class PaymentMethodHandlersTest {

    @Test
    fun newCardPaymentStartsMatchingProcessorAndOpensCardEntry() {
        val locator = locator(ActiveProduct)
        val viewModel = PaymentMethodViewModel()
        // With an active product, the product processor gets the payment id and the application
        // processor stays unset.
        NewCardPaymentHandler(ActiveProduct, viewModel)(PaymentWithNewCard("pay2", "https://card/2"))
        assertEquals("pay2", locator.productPaymentProcessor.value.paymentId.value)
        assertNull(locator.applicationPaymentProcessor.value.paymentId.value)
        assertEquals(PaymentType.NewCard, locator.paymentTypeRepository.value.selected)
        // The card-entry destination carries the URL from the new-card payment.
        assertEquals(Destination.CardEntry("https://card/2"), viewModel.router().navigator.destination.value)
        NewCardPaymentHandler(ActiveApplication, viewModel)(PaymentWithNewCard("pay1", "https://card/1"))
        assertEquals("pay1", locator.applicationPaymentProcessor.value.paymentId.value)
    }

    @Test
    fun purchaseErrorNavigatesToErrorResult() {
        val locator = locator(ActiveProduct)
        val viewModel = PaymentMethodViewModel()
        val destination = viewModel.router().navigator.destination
        val failure = IllegalStateException()
        PurchaseErrorHandler(ActiveProduct, viewModel)(failure)
        assertEquals(Destination.Result(productError(failure)), destination.value)
        // Emptying the application provider shows that the error is still built, with null ids,
        // instead of failing.
        locator.applicationPurchaseProvider.value.set(null)
        PurchaseErrorHandler(ActiveApplication, viewModel)(failure)
        val missing = Destination.Result(ApplicationError(null, null, null, failure))
        assertEquals(missing, destination.value)
        // The destination still holds the earlier error, so this call routed no result with the
        // new exception.
        PurchaseErrorHandler(null, viewModel)(RuntimeException())
        assertEquals(missing, destination.value)
    }

    @Test
    fun analyticsEventFollowsActivePurchase() {
        val locator = locator(ActiveProduct)
        val factory = AnalyticsEventFactory(PaymentMethodViewModel())
        // The product purchase is a subscription, so the event reads SUBSCRIPTION with i2 and p2.
        assertEquals(AnalyticsEvent(SUBSCRIPTION, InvoiceId("i2"), PurchaseId("p2")), factory())
        locator.activePurchaseProvider.value.set(ActiveApplication)
        assertEquals(AnalyticsEvent(APPLICATION, InvoiceId("i1"), PurchaseId("p1")), factory())
        locator.activePurchaseProvider.value.set(null)
        // The same factory is reused after the active purchase changes, which shows it reads the
        // purchase on each call. With no active purchase it throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { factory() }
    }
}
