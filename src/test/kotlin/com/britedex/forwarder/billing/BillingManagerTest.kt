/*
 * Drives the billing manager without a working Play store connection. Restore is expected to post
 * billing_unavailable to its message flow and leave premium off. A purchase handed straight to
 * onPurchasesUpdated is expected to reach the backend stub's verification list. Both outcomes
 * arrive asynchronously, so each test polls with waitFor.
 */
package com.britedex.forwarder.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.britedex.forwarder.R
import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.waitFor
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val app = app()
    private val billing = app.container.billing

    @Test
    fun withNoStoreRestoreReportsUnavailableAndPremiumStaysOff() {
        billing.restore()

        waitFor { billing.message.value != null }
        assertEquals(app.getString(R.string.billing_unavailable), billing.message.value)
        assertFalse(runWithApp { app.container.settings.isPremium.first() })
    }

    @Test
    fun aPurchaseFromTheStoreGoesToTheBackendForVerification() {
        // The purchase carries this app's package name and PRODUCT_ID, plus a distinct
        // purchaseToken that the last line searches for.
        val json = JSONObject()
            .put("orderId", "GPA.1").put("packageName", app.packageName).put("productId", BillingManager.PRODUCT_ID)
            .put("purchaseTime", 1L).put("purchaseState", 0).put("purchaseToken", "token-of-this-purchase")
            .put("acknowledged", true)
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

        // Called directly with an OK result, as the billing client's listener would be.
        billing.onPurchasesUpdated(ok, listOf(Purchase(json.toString(), "signature")))

        waitFor { Stubs.backend.verifications.any { it.getString("purchaseToken") == "token-of-this-purchase" } }
    }
}
