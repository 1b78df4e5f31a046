/*
 * Looks up the service locator once, at construction, and reads the router it holds on each
 * router() call.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.paymentmethod

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.internal.di.ServiceLocator

internal class PaymentMethodViewModel : ViewModel() {
    val serviceLocator = ServiceLocator.getInstanceOrThrow()

    fun router() = serviceLocator.paymentMethodRouter.value
}
