/*
 * Turns an incoming SMS into background forwarding jobs. dispatch reads settings and enabled rules
 * from the app container and narrows them for non-premium users. It keeps the rules that match the
 * message, then either logs failures when the free quota is used up or enqueues one ForwardWorker
 * job per rule carrying the message. allowFreeForward asks the server to consume quota for the
 * current day and falls back to a local per-day counter when that call fails or times out.
 */
package com.britedex.forwarder.forward

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import android.content.Context
import com.britedex.forwarder.R
import com.britedex.forwarder.analytics.Analytics
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.IncomingSms
import com.britedex.forwarder.data.LogStatus
import com.britedex.forwarder.data.setForwardsOn
import com.britedex.forwarder.i18n.str
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/**
 * Entscheidet beim Eintreffen einer SMS, welche Forward-Jobs erzeugt werden.
 * Free: nur 1 Regel aktiv, Tageskontingent über [allowFreeForward].
 */
object ForwardDispatcher {

    suspend fun dispatch(context: Context, sms: IncomingSms) {
        val c = context.container
        if (!c.settings.forwardingEnabled.first()) return

        val premium = c.settings.isPremium.first()
        val all = c.db.rules().enabled()
        // Without premium, the list is cut to one rule before matching, so with rules [A needs
        // premium, B, C] only B is tested; if B does not match, candidates is empty even when C
        // would match.
        val candidates = (if (premium) all else all.filterNot { it.needsPremium(c) }.take(1)).filter { RuleMatcher.matches(it, sms) }

        if (candidates.isEmpty()) return   // keine Regel → gar nichts tun (kostenlos)

        // Quota is checked once per SMS, and only when some rule matched, no matter how many
        // candidates there are.
        if (!premium && !allowFreeForward(context)) {
            Analytics.freeLimitHit()
            // Nachvollziehbar loggen
            for (rule in candidates) {
                // Writes one FAILED entry per candidate, with the preview cut by SmsText.safeTake
                // to 120.
                c.db.logs().insert(
                    ForwardLog(
                        ruleId = rule.id, ruleName = rule.name, channel = rule.channel,
                        sender = sms.sender, preview = SmsText.safeTake(sms.body, 120),
                        status = LogStatus.FAILED,
                        error = str(context, R.string.dispatch_free_limit)
                    )
                )
            }
            return
        }

        val work = WorkManager.getInstance(context)
        for (rule in candidates) {
            // A null SIM slot is stored as -1.
            val data = Data.Builder()
                .putLong("rule_id", rule.id)
                .putString("sender", sms.sender)
                .putString("body", sms.body)
                .putLong("time", sms.timestamp)
                .putInt("sim", sms.simSlot ?: -1)
                .build()

            // Network is required only for channels that need it, and retries back off
            // exponentially from 30 seconds.
            val request = OneTimeWorkRequestBuilder<ForwardWorker>()
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(if (rule.channel.needsNetwork) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag("forward")
                .build()
            work.enqueue(request)
        }
    }

    /**
     * Serverseitige Free-Quota-Prüfung. Bei Netzfehler Fallback auf den
     * lokalen Tageszähler (max. 10 Weiterleitungen).
     */
    private suspend fun allowFreeForward(context: Context): Boolean {
        val c = context.container
        // The ISO local date string keys both the server call and the local counter.
        val day = java.time.LocalDate.now().toString()
        return try {
            // A timeout after 6000 ms throws and lands in the catch fallback.
            val res = kotlinx.coroutines.withTimeout(6000) { c.api.consumeForward(day) }
            // A null limit marks the user premium and allows the forward; otherwise the local
            // counter takes the server's used count if present, and res.ok decides.
            if (res.limit == null) { c.settings.setPremium(true); true }
            else { c.settings.setForwardsOn(day, res.used ?: c.settings.forwardsOn(day)); res.ok }
        } catch (e: Exception) {
            android.util.Log.w("Dispatch", "quota check offline: ${e.message}")
            val n = c.settings.forwardsOn(day)
            // Offline, a stored count of 9 becomes 10 and is allowed; at 10 the forward is denied.
            if (n >= 10) false
            else { c.settings.setForwardsOn(day, n + 1); true }
        }
    }
}
