/*
 * Works out once, at construction, which purchase is in progress and keeps it as observable state
 * that the payment handlers read to build the final purchase result. The constructor reads the
 * active purchase kind from the service locator and then fetches the matching purchase. So the
 * locator must be initialized and hold both before this view model is created. toPurchaseResult
 * turns any failure into the error result that matches the state's case. onCleared disposes
 * whatever subscription was stored in disposable.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.externalpayment

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.internal.di.ServiceLocator
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchase
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class ExternalPaymentViewModel(val purchaseId: PurchaseId) : ViewModel() {

    /**
     * Assigned from outside this class and disposed in onCleared.
     */
    var disposable: Disposable? = null
    val serviceLocator = ServiceLocator.instance
        ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
            "To get an instance of the RuStorePayClient, you must first initialize it"
        )
    val mutableState: MutableStateSubject<ExternalPaymentState>
    val state: Subject<ExternalPaymentState>

    init {
        // An active purchase that is neither case hits the else branch and aborts construction. A
        // set kind whose purchase is missing fails requireNotNull with IllegalArgumentException.
        val state = when (serviceLocator.activePurchaseProvider.value.get()) {
            is ActivePurchase.ActiveApplication -> {
                ExternalPaymentState.Application(
                    requireNotNull(serviceLocator.applicationPurchaseProvider.value.get())
                )
            }
            is ActivePurchase.ActiveProduct -> {
                ExternalPaymentState.Product(
                    requireNotNull(serviceLocator.productPurchaseProvider.value.get())
                )
            }
            else -> {
                throw RuStorePaymentException.RuStorePayInvalidActivePurchase()
            }
        }
        mutableState = MutableStateSubject(state)
        // Exposes the same subject typed as the plain Subject, so outside code is not handed the
        // mutable type.
        this.state = mutableState.asSubject()
    }

    fun toPurchaseResult(throwable: Throwable): PurchaseResult {
        return when (val state = mutableState.value) {
            is ExternalPaymentState.Application -> PurchaseResult.ApplicationResult.ApplicationError(
                state.purchase.purchaseId,
                state.purchase.invoiceId,
                state.purchase.purchaseType,
                throwable
            )
            is ExternalPaymentState.Product -> PurchaseResult.ProductResult.ProductError(
                state.purchase.orderId,
                state.purchase.purchaseId,
                state.purchase.productId,
                state.purchase.invoiceId,
                state.purchase.productDetails.quantity,
                state.purchase.purchaseType,
                state.purchase.isSubscription,
                throwable
            )
        }
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
