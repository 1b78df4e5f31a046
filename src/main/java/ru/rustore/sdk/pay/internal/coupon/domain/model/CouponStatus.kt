/*
 * The three states a coupon can be in: available, applied or expired.
 */
package ru.rustore.sdk.pay.internal.coupon.domain.model

internal enum class CouponStatus { Available, Applied, Expired }
