/*
 * Checks how the external payment view model takes its state from the active purchase and routes
 * payment outcomes. A product or application success becomes the matching success result, and a
 * rejection or checking failure becomes an error result. Each outcome goes to the purchase result
 * router's destination. Construction fails without an active purchase or without a locator, and
 * onCleared disposes the disposable the model holds.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.externalpayment

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.internal.*
import ru.rustore.sdk.pay.internal.di.ServiceLocator
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase.*
import ru.rustore.sdk.pay.internal.purchase.domain.PurchasePaymentResult
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ApplicationResult
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ProductResult
import ru.rustore.sdk.pay.model.*
import ru.rustore.sdk.reactive.core.ActionDisposable

@RunWith(RobolectricTestRunner::class)
class ExternalPaymentViewModelTest {

    private val id = PurchaseId("p1")

    @Test
    fun paymentOutcomesReachPurchaseResultRouter() {
        val locator = locator(ActiveProduct)
        // The destination is read once from the locator's router. Later assertions see each new
        // value on that same object.
        val destination = locator.purchaseResultRouter.value.navigator.destination
        val product = ExternalPaymentViewModel(id)
        assertEquals(ExternalPaymentState.Product(productPurchase()), product.state.value)
        PurchasePaymentResultHandler(product)(PurchasePaymentResult.Success)
        assertEquals(ProductResult.ProductSuccess(productPurchase()), destination.value)
        PurchasePaymentResultHandler(product)(PurchasePaymentResult.Rejected)
        // The rejection cause is created inside the handler. It is taken from the result and fed
        // back into productError so the remaining fields can be compared.
        val cause = (destination.value as ProductResult.ProductError).cause
        assertEquals(productError(cause), destination.value)
        assertEquals("Sbp payment was rejected", (cause as RuStorePaymentException.RuStorePaymentCommonException).message)

        // Switching the active purchase on the same locator makes a newly built model see the
        // application purchase instead.
        locator.activePurchaseProvider.value.set(ActiveApplication)
        val application = ExternalPaymentViewModel(id)
        assertEquals(ExternalPaymentState.Application(appPurchase()), application.state.value)
        PurchasePaymentResultHandler(application)(PurchasePaymentResult.Success)
        assertEquals(ApplicationResult.ApplicationSuccess(appPurchase()), destination.value)
        val failure = IllegalStateException()
        PurchaseCheckingErrorHandler(application)(failure)
        // The application error carries p1, i1 and ONE_STEP from appPurchase, with the raised
        // exception as its cause.
        val error = ApplicationResult.ApplicationError(id, InvoiceId("i1"), PurchaseType.ONE_STEP, failure)
        assertEquals(error, destination.value)
    }

    @Test
    fun creationNeedsActivePurchaseAndLocator() {
        // With a locator installed but no active purchase, construction throws the
        // invalid-active-purchase error. With no locator at all, it throws the client-not-created
        // error.
        locator(null)
        assertThrows(RuStorePaymentException.RuStorePayInvalidActivePurchase::class.java) { ExternalPaymentViewModel(id) }
        ServiceLocator.instance = null
        assertThrows(RuStorePaymentException.RuStorePayClientNotCreated::class.java) { ExternalPaymentViewModel(id) }
    }

    @Test
    fun onClearedDisposesStoredDisposable() {
        locator(ActiveApplication)
        val viewModel = ExternalPaymentViewModel(id)
        // The disposable is set directly so the test checks disposal by onCleared alone, not by
        // any payment flow.
        viewModel.disposable = ActionDisposable()
        clear(viewModel)
        assertTrue(viewModel.disposable!!.isDisposed)
    }
}
