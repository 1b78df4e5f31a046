package ru.rustore.sdk.pay.internal.coupon.domain

import ru.rustore.sdk.pay.internal.coupon.domain.model.Coupons

/** The coupons offered for the current purchase. */
internal class CouponUseCase {
    /**
     * Volatile so a list replaced on one thread is seen by others.
     */
    @Volatile
    var coupons = Coupons(emptyList())
}
