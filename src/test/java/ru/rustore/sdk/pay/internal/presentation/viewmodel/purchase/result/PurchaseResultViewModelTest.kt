/*
 * Checks the purchase result view model. On creation it stores the result in the active purchase
 * store, taking the payment type from the provider. It maps each result kind to a view state. When
 * a result is shown, it clears the selected payment type and writes an analytics line to the log.
 * A success also gets an auto-close report about three seconds later unless the model is cleared
 * first. The test watches for that report by idling Robolectric's main looper.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.result

import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.rustore.sdk.pay.internal.*
import ru.rustore.sdk.pay.internal.coupon.domain.model.*
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentType.NewCard
import ru.rustore.sdk.pay.internal.presentation.analytics.PurchaseAnalytics
import ru.rustore.sdk.pay.internal.presentation.model.PresentationException
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseState
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ApplicationResult
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult.ProductResult.ProductSuccess

@RunWith(RobolectricTestRunner::class)
class PurchaseResultViewModelTest {

    /**
     * Returns the messages Robolectric captured under the analytics tag, in the order they were
     * logged.
     */
    private fun logs() = ShadowLog.getLogsForTag(PurchaseAnalytics.TAG).map { it.msg }

    @Test
    fun storedResultCarriesProvidersPaymentType() {
        val locator = locator(null)
        // The provider holds a NewCard purchase while the result holds none. The stored result
        // therefore shows where the payment type came from.
        locator.productPurchaseProvider.value.set(productPurchase(NewCard))
        PurchaseResultViewModel(ProductSuccess(productPurchase()))
        val stored = ActivePurchaseState.Result(ProductSuccess(productPurchase(NewCard)))
        assertEquals(stored, locator.activePurchaseStore.value.state)
    }

    @Test
    fun stateIsMappedFromResult() {
        locator(null, isSandbox = true)
        val error = productError(Exception())
        val shown = ViewState.PresentationError(true, "shown")
        mapOf(
            ApplicationResult.ApplicationSuccess(appPurchase()) to ViewState.ApplicationSuccess(appPurchase(), true),
            ProductSuccess(productPurchase()) to ViewState.ProductSuccess(productPurchase(), false, true),
            error to ViewState.ProductError(error, true),
            ApplicationResult.ApplicationError(null, null, null, PresentationException("shown")) to shown,
            productError(PresentationException("shown")) to shown,
        ).forEach { (result, state) -> assertEquals(state, PurchaseResultViewModel(result).stateObservable.value) }
    }

    @Test
    fun successIsReportedThenAutoClosedUnlessCleared() {
        val locator = locator(null)
        // Only the first coupon is Available. c1 is the first Applied one, and it is the coupon id
        // both reports carry.
        val statuses = listOf(CouponStatus.Available, CouponStatus.Applied, CouponStatus.Applied)
        locator.couponUseCase.value.coupons = Coupons(statuses.mapIndexed { i, status -> Coupon("c$i", status) })
        locator.paymentTypeRepository.value.select(NewCard)
        val shown = PurchaseResultViewModel(ApplicationResult.ApplicationSuccess(appPurchase()))
        val cleared = PurchaseResultViewModel(ProductSuccess(productPurchase()))
        shown.onResultShown()
        cleared.onResultShown()
        // Clearing the product model right after it was shown stops its auto-close, so only the
        // application model reports one.
        clear(cleared)
        val start = System.currentTimeMillis()
        // onResultShown has already reset the selected type, without any looper idling.
        assertNull(locator.paymentTypeRepository.value.selected)
        val reports = listOf(
            "paySheetSuccess purchaseType=APPLICATION, invoiceId=i1, purchaseId=p1, couponId=c1, orderId=null",
            "paySheetSuccess purchaseType=SUBSCRIPTION, invoiceId=i2, purchaseId=p2, couponId=c1, orderId=o2",
        )
        assertEquals(reports, logs())
        // The main looper is paused, so the delayed close runs only when the looper is idled. The
        // loop polls for up to 5 s for a third log line.
        while (logs().size < 3 && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // More than 2.9 s had to pass, so the close was delayed by roughly three seconds, not sent
        // at once.
        assertTrue(System.currentTimeMillis() - start > 2900)
        // The extra wait and idle show that the cleared model's close never arrives late.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(reports + "paySheetAutoClose purchaseType=APPLICATION, invoiceId=i1, purchaseId=p1", logs())
    }

    @Test
    fun errorIsReportedAsFailure() {
        val types = locator(null).paymentTypeRepository.value
        types.select(NewCard)
        PurchaseResultViewModel(productError(IllegalStateException("lost"))).onResultShown()
        assertNull(types.selected)
        // errorType is the exception's simple class name, and errorMessage is its message.
        val failure = "purchaseType=SUBSCRIPTION, invoiceId=i2, purchaseId=p2, errorMessage=lost, errorType=IllegalStateException"
        assertEquals(listOf("paySheetFailure $failure"), logs())
    }
}
