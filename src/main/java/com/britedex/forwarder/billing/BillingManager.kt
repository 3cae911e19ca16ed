package com.britedex.forwarder.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.britedex.forwarder.R
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.i18n.str
import com.britedex.forwarder.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume

// Billing + entitlement + subscription sharing.
//
// Plan pricing is owned entirely by Google Play: this class reads live product
// details from the Play Billing Library and never holds a price of its own.
//
// One subscription product with one offer shown per base plan. Entitlement is
// taken from the backend's answer rather than from the client alone.
class BillingManager(
    context: Context,
    private val api: ApiClient,
    private val settings: SettingsStore,
) : PurchasesUpdatedListener {

    private val appContext = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var connecting = false

    private val client = BillingClient.newBuilder(context.applicationContext)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build(),
        )
        .enableAutoServiceReconnection()
        .build()

    private val _offers = MutableStateFlow<List<PlanOffer>>(emptyList())
    val offers: StateFlow<List<PlanOffer>> = _offers.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    // Idempotent: safe to call every time a screen opens. Connects on the first call and
    // only re-queries Google if the product list never loaded.
    fun connect() {
        if (connecting) {
            // Already initialised. If the first product query failed the list is empty,
            // so retry it here; otherwise the paywall has nothing to show.
            if (_ready.value && _offers.value.isEmpty()) scope.launch { loadOffers() }
            return
        }
        connecting = true
        Log.i(TAG, "Connecting to Google Play")
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    // Leave the gate open so the next call retries instead of sticking.
                    Log.w(TAG, "Setup failed: ${result.responseCode} ${result.debugMessage}")
                    connecting = false
                }
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    _ready.value = true
                    scope.launch {
                        loadOffers()
                        refreshPurchases(userInitiated = false)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Disconnected from Google Play")
                _ready.value = false
            }
        })
    }

    fun clearMessage() {
        _message.value = null
    }

    private suspend fun loadOffers() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                ),
            )
            .build()
        val result: Pair<BillingResult, QueryProductDetailsResult> = suspendCancellableCoroutine { cont ->
            client.queryProductDetailsAsync(params) { br, r ->
                if (cont.isActive) cont.resume(Pair(br, r))
            }
        }
        val (br, queryResult) = result
        if (br.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Product query failed: ${br.responseCode} ${br.debugMessage}")
            return
        }
        Log.i(TAG, "Products returned: ${queryResult.productDetailsList.size}, missing: ${queryResult.unfetchedProductList.size}")
        for (product in queryResult.productDetailsList) {
            Log.i(TAG, "Product ${product.productId}: ${product.subscriptionOfferDetails?.size ?: 0} offer(s)")
        }
        for (unfetched in queryResult.unfetchedProductList) {
            Log.w(TAG, "Product ${unfetched.productId} not returned, status ${unfetched.statusCode}")
        }

        val all = mutableListOf<PlanOffer>()
        for (details in queryResult.productDetailsList) {
            val detailOffers = details.subscriptionOfferDetails.orEmpty()
            // A base plan can be published with more than one offer. Keep only the
            // most-complete one (the longest pricing-phase sequence) so a plan never
            // shows twice.
            val offers = detailOffers
                .groupBy { it.basePlanId }
                .map { (_, group) -> group.maxBy { it.pricingPhases.pricingPhaseList.size } }
                .map { offer ->
                    val phases = offer.pricingPhases.pricingPhaseList
                    val first = phases.first()
                    PlanOffer(
                        details = details,
                        offerToken = offer.offerToken,
                        basePlanId = offer.basePlanId,
                        // Display strings come from Play so the user sees exactly the
                        // local currency and terms.
                        price = first.formattedPrice,
                        period = first.billingPeriod,
                        // A free trial is a zero-price phase on the offer.
                        hasFreeTrial = phases.any { it.priceAmountMicros == 0L },
                        priceMicros = first.priceAmountMicros,
                        currency = first.priceCurrencyCode,
                    )
                }
            all += offers
        }
        _offers.value = all.sortedBy { offer -> if (offer.period.contains("Y")) 0 else 1 }
    }

    fun buy(activity: Activity, offer: PlanOffer) {
        Analytics.beginCheckout(offer.basePlanId, offer.priceMicros, offer.currency, offer.hasFreeTrial)
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(offer.details)
                        .setOfferToken(offer.offerToken)
                        .build(),
                ),
            )
            .build()
        client.launchBillingFlow(activity, params)
    }

    // Play Billing reports a purchase back to us in two cases:
    //
    //   onPurchasesUpdated  - a purchase happened (or failed) while a BillingFlow is
    //                         in the foreground: the user just tapped Subscribe.
    //   queryPurchasesAsync - Google returns the purchases the account already holds.
    //
    // Both rely on the same handlePurchase. It verifies the token with our backend,
    // grants entitlement based on the response (or unlocks when the backend cannot be
    // reached), then acknowledges.

    // Result of the purchase flow (after Subscribe was tapped).
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                for (purchase in purchases.orEmpty()) scope.launch { handlePurchase(purchase, true) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED ->
                Analytics.purchaseResult("canceled")
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> restore()
            else -> {
                Analytics.purchaseResult("error_${result.responseCode}")
                _message.value = str(appContext, R.string.billing_failed)
            }
        }
    }

    // "Restore purchases" (user-initiated).
    fun restore(): Job = scope.launch { refreshPurchases(userInitiated = true) }

    // Re-evaluates entitlement without showing the user a message.
    fun refreshQuietly() {
        scope.launch {
            if (_ready.value) refreshPurchases(userInitiated = false) else refreshFromServer()
        }
    }

    // Pulls the backend's verdict on whether this user is premium. Returns the new state,
    // or null when the backend could not be reached and no Play purchase is owned.
    //
    // When we could not reach it and did not just observe an active purchase, entitlement
    // is left exactly as it is.
    suspend fun refreshFromServer(ownsPlayPurchase: Boolean = false): Boolean? {
        val entitlement = runCatching { api.me() }.getOrNull()
        if (entitlement == null) {
            // A visible purchase is conclusive: Google is telling us this account holds
            // the product. Unlock immediately.
            if (ownsPlayPurchase) settings.setPremium(true)
            return if (ownsPlayPurchase) true else null
        }
        // An active Play purchase unlocks rather than locks here.
        val isPremium = entitlement.isPremium || ownsPlayPurchase
        settings.setPremium(isPremium)
        settings.setPremiumSource(
            when { entitlement.isPremium -> entitlement.source; ownsPlayPurchase -> "play"; else -> null },
        )
        Analytics.setPremium(isPremium)
        return isPremium
    }

    private suspend fun refreshPurchases(userInitiated: Boolean) {
        if (!_ready.value) {
            // The store never connected. A user who asked gets told; a silent refresh
            // does nothing.
            if (userInitiated) {
                val premium = refreshFromServer()
                _message.value = str(
                    appContext,
                    if (premium == true) R.string.billing_restored
                    else R.string.billing_unavailable,
                )
            }
            return
        }
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val result = client.queryPurchasesAsync(params)
        val owned = result.purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        for (purchase in owned) handlePurchase(purchase, announce = false)
        val premium = refreshFromServer(ownsPlayPurchase = owned.isNotEmpty())
            ?: settings.isPremium.first()
        if (userInitiated) {
            Analytics.restore(premium)
            _message.value = str(
                appContext,
                if (premium) R.string.billing_restored else R.string.billing_none,
            )
        }
    }

    private suspend fun handlePurchase(purchase: Purchase, announce: Boolean) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // A PURCHASED state means Google accepted the payment, so the user is a paying
                // customer even if our verification call fails. A purchase that is void is
                // not reported as PURCHASED by queryPurchases on a later refresh, and the
                // grant is retracted then.
                val entitlement = runCatching {
                    api.verifyPurchase(
                        productId = purchase.products.firstOrNull() ?: PRODUCT_ID,
                        purchaseToken = purchase.purchaseToken,
                    )
                }.getOrNull()
                settings.setPremium(entitlement?.isPremium ?: true)
                settings.setPremiumSource("play")
                Analytics.setPremium(true)
                if (!purchase.isAcknowledged) {
                    val ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    client.acknowledgePurchase(ack)
                }
                if (announce) {
                    Analytics.purchaseResult("purchased")
                    _message.value = str(appContext, R.string.billing_welcome)
                }
            }
            Purchase.PurchaseState.PENDING -> {
                // Only a purchase from the user's own tap (announce) is reported as a
                // pending purchase result.
                if (announce) Analytics.purchaseResult("pending")
                _message.value = str(appContext, R.string.billing_pending)
            }
        }
    }

    companion object {
        const val PRODUCT_ID = "britedex_premium"
        private const val TAG = "Billing"
    }
}
