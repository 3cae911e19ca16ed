/*
 * Sends named app events and user properties to Firebase Analytics. Each public event method
 * builds its key/value pairs and passes them to one private logger, which packs them into a
 * Bundle. Until init stores the Firebase instance, events and property updates are silently
 * dropped.
 */
package com.britedex.forwarder.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.britedex.forwarder.data.ChannelType

/**
 * Thin facade over Firebase Analytics. Every call is a no-op until
 * [init] runs.
 */
object Analytics {
    private var fa: FirebaseAnalytics? = null

    /**
     * Calling this again just replaces the stored instance.
     */
    fun init(context: Context) {
        fa = FirebaseAnalytics.getInstance(context.applicationContext)
    }

    private fun log(name: String, vararg params: Pair<String, Any>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            // Ints are widened to Long so integer params always reach Firebase as longs; Booleans
            // and any other type fall through to their string form, so true becomes "true".
            when (value) {
                is Long -> bundle.putLong(key, value)
                is Int -> bundle.putLong(key, value.toLong())
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        fa?.logEvent(name, bundle)
    }

    /**
     * Reports the enum constant's name lowercased, so a constant named ABC would be sent as "abc".
     */
    private fun channel(type: ChannelType) = type.name.lowercase()

    fun screen(name: String) = log(FirebaseAnalytics.Event.SCREEN_VIEW, FirebaseAnalytics.Param.SCREEN_NAME to name)

    fun onboardingComplete() = log(FirebaseAnalytics.Event.TUTORIAL_COMPLETE)

    /**
     * The integration pair is added only when a value is given, because the pairs take non-null
     * values.
     */
    fun forwardCreated(type: ChannelType, filter: String, integration: String? = null) =
        if (integration == null)
            log("forward_created", "channel" to channel(type), "filter" to filter)
        else
            log("forward_created", "channel" to channel(type), "filter" to filter, "integration" to integration)

    fun forwardSent(type: ChannelType, ok: Boolean) =
        log("forward_sent", "channel" to channel(type), "result" to if (ok) "sent" else "failed")

    fun testSent(type: ChannelType, ok: Boolean) =
        log("forward_test", "channel" to channel(type), "result" to if (ok) "sent" else "failed")

    fun freeLimitHit() = log("free_limit_hit")

    fun premiumPrompt(reason: String) = log("premium_prompt", "reason" to reason)

    fun beginCheckout(plan: String, priceMicros: Long, currency: String, trial: Boolean) =
        log(
            FirebaseAnalytics.Event.BEGIN_CHECKOUT,
            FirebaseAnalytics.Param.CURRENCY to currency,
            FirebaseAnalytics.Param.VALUE to priceMicros / 1_000_000.0,
            "plan" to plan,
            "free_trial" to if (trial) "yes" else "no",
        )

    fun purchaseResult(result: String) = log("purchase_result", "result" to result)

    fun restore(found: Boolean) = log("restore_purchases", "found" to if (found) "yes" else "no")

    fun redeemCode() = log("redeem_code_open")

    /** Tags the user as paying or free. */
    fun setPremium(premium: Boolean) = fa?.setUserProperty("premium", if (premium) "yes" else "no")

    /** An empty tag is reported as "system". */
    fun setLanguage(tag: String) = fa?.setUserProperty("app_language", tag.ifEmpty { "system" })

    /** Reports the chosen UI theme, lowercased. */
    fun setTheme(mode: String) = fa?.setUserProperty("app_theme", mode.lowercase())
}
