package com.britedex.forwarder.billing

import com.android.billingclient.api.ProductDetails

/**
 * One base plan of the subscription as Google Play offers it; [price] and [period] (ISO-8601, such
 * as P1Y) are Play's own display strings.
 */
data class PlanOffer(
    val details: ProductDetails,
    val offerToken: String,
    val basePlanId: String,
    val price: String,
    val period: String,
    val hasFreeTrial: Boolean,
    val priceMicros: Long,
    val currency: String,
)
