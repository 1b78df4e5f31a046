/*
 * A coupon with its id and status, and a wrapper that holds a list of them.
 */
package ru.rustore.sdk.pay.internal.coupon.domain.model

internal data class Coupon(val id: String, val status: CouponStatus)

internal data class Coupons(val list: List<Coupon>)
