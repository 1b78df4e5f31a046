/*
 * Turns a finished purchase result into a screen state and reports it to analytics. On
 * construction the view model writes the result into the shared active-purchase store, with its
 * payment type taken from the matching purchase provider. It then replaces its Initial state with
 * the state built by mapState. The screen observes stateObservable and calls onResultShown once
 * the result is displayed. That call sends a success or failure event, may schedule a delayed
 * auto-close event after a success, and resets the selected payment type; onCleared disposes the
 * pending delayed event.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.result

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.internal.coupon.domain.model.CouponStatus
import ru.rustore.sdk.pay.internal.di.ServiceLocator
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsMapper
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsPurchaseType
import ru.rustore.sdk.pay.internal.presentation.analytics.PurchaseAnalytics
import ru.rustore.sdk.pay.internal.presentation.model.PresentationException
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseState
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.OrderId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.delay
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class PurchaseResultViewModel(
    private val result: PurchaseResult
) : ViewModel() {

    /**
     * Resolved while the view model is being constructed, so the locator has to be available
     * before the view model is created.
     */
    private val serviceLocator: ServiceLocator = ServiceLocator.getInstanceOrThrow()
    /**
     * Holds the latest delayed auto-close subscription, so onCleared can dispose it and the
     * callback does not run after the view model is cleared.
     */
    private var disposable: Disposable? = null

    /**
     * Starts as Initial with the sandbox flag and is overwritten in init, so observers that
     * subscribe after construction see the mapped result.
     */
    private val state = MutableStateSubject<ViewState>(
        ViewState.Initial(serviceLocator.sandboxSettings.value.config().isSandbox)
    )
    /**
     * Read-only view of the state for the screen, which cannot push values back.
     */
    val stateObservable: Subject<ViewState> = state.asSubject()

    init {
        // Only the store gets the copy with the corrected payment type; mapState keeps working
        // from the unmodified constructor argument.
        serviceLocator.activePurchaseStore.value.state =
            ActivePurchaseState.Result(result.copyWithRealPaymentType())
        // isLoading is false here, so a ProductSuccess built at this point lets onResultShown
        // schedule the auto-close.
        state.value = mapState(isLoading = false)
    }

    private fun PurchaseResult.copyWithRealPaymentType(): PurchaseResult {
        // The payment type comes from the provider of the same purchase family. If that provider
        // holds no purchase, or its payment type is null, the elvis returns the result unchanged.
        val realPaymentType = when (this) {
            is PurchaseResult.ProductResult -> serviceLocator.productPurchaseProvider.value.get()?.paymentType
            is PurchaseResult.ApplicationResult -> serviceLocator.applicationPurchaseProvider.value.get()?.paymentType
        } ?: return this
        // Success variants keep the payment type inside their purchase, so it is copied there;
        // error and cancelled variants hold it as their own field.
        return when (this) {
            is PurchaseResult.ApplicationResult.ApplicationSuccess -> {
                copy(purchase = purchase.copyWithPaymentType(realPaymentType))
            }

            is PurchaseResult.ApplicationResult.ApplicationError -> {
                copy(paymentType = realPaymentType)
            }

            is PurchaseResult.ApplicationResult.ApplicationCancelled -> {
                copy(paymentType = realPaymentType)
            }

            is PurchaseResult.ProductResult.ProductSuccess -> {
                copy(purchase = purchase.copyWithPaymentType(realPaymentType))
            }

            is PurchaseResult.ProductResult.ProductError -> {
                copy(paymentType = realPaymentType)
            }

            is PurchaseResult.ProductResult.ProductCancelled -> {
                copy(paymentType = realPaymentType)
            }
        }
    }

    fun sendPaySheetSuccess(
        analyticsPurchaseType: AnalyticsPurchaseType,
        invoiceId: InvoiceId,
        purchaseId: PurchaseId,
        orderId: OrderId?,
    ) {
        // Only the first coupon with Applied status is reported; with no applied coupon, couponId
        // is null.
        val couponId =
            serviceLocator.couponUseCase.value.coupons.list.firstOrNull { it.status == CouponStatus.Applied }?.id
        getAnalytics().sendPaySheetSuccess(
            analyticsProductType = analyticsPurchaseType,
            invoiceId = invoiceId,
            purchaseId = purchaseId,
            couponId = couponId,
            orderId = orderId,
        )
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * Cancelled results match no branch and throw IllegalStateException. Because init calls this,
     * the view model can only be built with a success or error result.
     */
    fun mapState(isLoading: Boolean): ViewState {
        val isSandbox = serviceLocator.sandboxSettings.value.config().isSandbox
        // Branch order matters. A ProductError whose cause is a PresentationException hits the
        // PresentationError branch first, so it never becomes ProductError.
        return when {
            (result is PurchaseResult.ApplicationResult.ApplicationSuccess) -> ViewState.ApplicationSuccess(
                result.purchase,
                isSandbox,
            )

            (result is PurchaseResult.ProductResult.ProductSuccess) -> ViewState.ProductSuccess(
                result.purchase,
                isLoading = isLoading,
                isSandbox = isSandbox,
            )

            (result is PurchaseResult.ApplicationResult.ApplicationError &&
                    result.cause is PresentationException) -> ViewState.PresentationError(
                isSandbox, result.cause.message
            )

            (result is PurchaseResult.ApplicationResult.ApplicationError) -> ViewState.ApplicationError(
                result, isSandbox
            )

            (result is PurchaseResult.ProductResult.ProductError &&
                    result.cause is PresentationException) -> ViewState.PresentationError(
                isSandbox, result.cause.message
            )

            (result is PurchaseResult.ProductResult.ProductError) -> ViewState.ProductError(
                result, isSandbox
            )

            else -> throw IllegalStateException("Incorrect type of purchase result: $result")
        }
    }

    /**
     * The analytics instance is looked up in the locator on every call rather than cached.
     */
    fun getAnalytics(): PurchaseAnalytics = serviceLocator.analytics.value

    // Reports the current result to analytics; after a success a delayed callback is scheduled.
    // The selected payment type is reset in every case.
    fun onResultShown() {
        // Only the current state is read here, so an Initial state is neither reported nor
        // schedules an auto-close. The payment type is reset whatever the state.
        when (val currentState = state.value) {
            is ViewState.Initial -> Unit

            is ViewState.ApplicationSuccess -> {
                val purchase = currentState.purchase
                val analyticsPurchaseType = AnalyticsPurchaseType.APPLICATION
                sendPaySheetSuccess(analyticsPurchaseType, purchase.invoiceId, purchase.purchaseId, null)
                // ApplicationSuccess has no loading flag, so the auto-close is always scheduled
                // here. The empty Single only waits out the delay on io and then delivers the
                // event on main.
                disposable = Single.from { }
                    .delay(3000L)
                    .subscribeOn(Dispatchers.io)
                    .observeOn(Dispatchers.main)
                    .subscribe {
                        getAnalytics().sendPaySheetAutoClose(analyticsPurchaseType, purchase.invoiceId, purchase.purchaseId)
                    }
            }

            is ViewState.ProductSuccess -> {
                val purchase = currentState.purchase
                // A product success that is still loading still sends the success event, but it
                // gets no auto-close.
                val shouldSchedule = !currentState.isLoading
                val analyticsPurchaseType = AnalyticsMapper.toPurchaseType(purchase.productDetails.productType)
                // Product purchases pass their orderId, while the application branch above passes
                // null.
                sendPaySheetSuccess(analyticsPurchaseType, purchase.invoiceId, purchase.purchaseId, purchase.orderId)
                if (shouldSchedule) {
                    disposable = Single.from { }
                        .delay(3000L)
                        .subscribeOn(Dispatchers.io)
                        .observeOn(Dispatchers.main)
                        .subscribe {
                            getAnalytics().sendPaySheetAutoClose(analyticsPurchaseType, purchase.invoiceId, purchase.purchaseId)
                        }
                }
            }

            is ViewState.ApplicationError -> {
                val analytics = getAnalytics()
                val error = currentState.result
                analytics.sendPaySheetFailure(
                    AnalyticsPurchaseType.APPLICATION,
                    error.invoiceId,
                    error.purchaseId,
                    error.cause.message,
                    AnalyticsMapper.toErrorType(error.cause),
                )
            }

            is ViewState.ProductError -> {
                // Unlike the success branch, the purchase type here comes from the provider's
                // current product purchase rather than from the result. If the provider holds
                // none, the type sent is null.
                val productPurchase = serviceLocator.productPurchaseProvider.value.get()
                val analytics = getAnalytics()
                val analyticsPurchaseType = productPurchase?.productDetails?.productType
                    ?.let { AnalyticsMapper.toPurchaseType(it) }
                val error = currentState.result
                analytics.sendPaySheetFailure(
                    analyticsPurchaseType,
                    error.invoiceId,
                    error.purchaseId,
                    error.cause.message,
                    AnalyticsMapper.toErrorType(error.cause),
                )
            }

            is ViewState.PresentationError -> Unit
        }
        serviceLocator.paymentTypeUseCase.value.resetPaymentType()
    }
}
