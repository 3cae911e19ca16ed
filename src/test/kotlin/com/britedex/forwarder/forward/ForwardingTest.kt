/*
 * End-to-end tests of forwarding an incoming SMS. Each test saves rules and delivers an
 * SMS_RECEIVED broadcast the way the system does. It then checks the forward log, the WorkManager
 * queue, the shadow SmsManager, and the stubs for the backend, Telegram and webhooks. Forwards run
 * as WorkManager work that needs a network, so logged keeps reporting a connected network while it
 * polls the log. The plan is free unless premium() turns it on both in settings and on this
 * install's backend record.
 */
package com.britedex.forwarder.forward

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.work.WorkManager
import com.britedex.forwarder.R
import com.britedex.forwarder.Stubs
import com.britedex.forwarder.app
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.LogStatus
import com.britedex.forwarder.data.setForwardingEnabled
import com.britedex.forwarder.data.setForwardsOn
import com.britedex.forwarder.deliverPdu
import com.britedex.forwarder.network.ApiClient
import com.britedex.forwarder.runWithApp
import com.britedex.forwarder.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSubscriptionManager
import stubs.BackendStub
import stubs.TelegramStub
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ForwardingTest {
    private val app = app()
    private val container = app.container
    /**
     * Default sender of every received message.
     */
    private val from = "+15551234567"

    private companion object {
        /** The subscription of the phone's one SIM, its default for SMS. */
        const val SUBSCRIPTION = 1
    }

    @Before
    fun phoneWithOneSim() {
        // One default SMS subscription, which lastSms reads from. SEND_SMS is granted so the SMS
        // channel is allowed to send.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(SUBSCRIPTION)
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
    }

    /**
     * Returns the rule with the id the DAO assigned, so tests can compare it with logged ruleIds.
     */
    private fun save(rule: ForwardRule): ForwardRule = runWithApp { rule.copy(id = container.db.rules().save(rule)) }

    /**
     * Premium is set both locally and on the backend record. The record is found by the token
     * register returns, which stays the same for an install.
     */
    private fun premium() = runWithApp {
        container.settings.setPremium(true)
        Stubs.backend.installOf(container.api.register()).account.premium = true
    }

    /** Delivers an SMS broadcast as the system does and waits until the app has dispatched it. */
    private fun receive(vararg pdus: ByteArray, slot: Int = 0) {
        // The intent carries raw PDUs in 3gpp format and the SIM slot index, as the system
        // broadcast does.
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(*pdus)).putExtra("format", "3gpp")
            .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, slot)
        app.sendBroadcast(intent)
        // Idling the main looper runs the receiver's onReceive.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one receiver is expected. Its pending result's future completes once the
        // receiver finishes it, which marks the message as dispatched.
        val receiver = shadowOf(app).getReceiversForIntent(intent).single()
        val pending = shadowOf(receiver).originalPendingResult
        val dispatched = (shadowOf(pending) as ShadowBroadcastPendingResult).future
        waitFor { dispatched.isDone }
    }

    /**
     * The text goes as UTF-16BE bytes in a single PDU.
     */
    private fun receive(text: String, sender: String = from, slot: Int = 0) =
        receive(deliverPdu(sender, text.toByteArray(Charsets.UTF_16BE)), slot = slot)

    /**
     * The phone has a working network: Robolectric tells no network callback of it by itself, and
     * WorkManager waits on one before it runs a forward that needs the network.
     */
    private fun networkUp() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Capabilities of a validated, unrestricted, trusted Wi-Fi network with internet access.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
        ).forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Every registered callback is told, including any that WorkManager registered for its
        // network constraint.
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
    }

    /** Waits until [count] forwards are logged; returns the log, oldest first. */
    private fun logged(count: Int): List<ForwardLog> {
        waitFor {
            // Repeated on each poll, so callbacks registered after an earlier poll are told of the
            // network too.
            networkUp()
            runBlocking { container.db.logs().since(0) }.size >= count
        }
        return runBlocking { container.db.logs().since(0) }
    }

    /**
     * Counts work tagged forward in any state, so finished forwards still count.
     */
    private fun forwardsEnqueued() = WorkManager.getInstance(app).getWorkInfosByTag("forward").get().size

    /**
     * The text a forward is expected to carry: the forwarded_message string filled with sender and
     * body.
     */
    private fun forwarded(body: String, sender: String = from) = app.getString(R.string.forwarded_message, sender, body)

    /**
     * The last multipart send on the SIM's subscription. Its parts are joined to compare with the
     * whole text.
     */
    private fun lastSms() =
        shadowOf(app.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(SUBSCRIPTION)).lastSentMultipartTextMessageParams

    @Test
    fun aRuleOfEachChannelForwardsAMatchingMessage() {
        // Premium is needed here for more than one rule and for the premium channels.
        premium()
        val telegram = Stubs.telegram
        val bot = telegram.newBot()
        // The /start makes chat 4242 known to the bot. In aFailingDestinationLogsWhyItFailed, chat
        // 999 never wrote and is refused.
        telegram.userWrites(bot, 4242, "Ana", "/start")
        val slack = Stubs.webhooks.newSlackHook()
        val discord = Stubs.webhooks.newDiscordHook()
        // nanoTime keeps the hook path unique among tests that share the webhook stub.
        val hook = Stubs.webhooks.url + "hooks/sms-" + System.nanoTime()
        listOf(
            ForwardRule(channel = ChannelType.SMS, target = "+15557654321"),
            ForwardRule(channel = ChannelType.INTL_SMS, target = "+44 7700 900123"),
            ForwardRule(channel = ChannelType.EMAIL, target = "ana@example.com"),
            ForwardRule(channel = ChannelType.TELEGRAM, target = "4242", secret = bot),
            ForwardRule(channel = ChannelType.SLACK, target = slack),
            ForwardRule(channel = ChannelType.DISCORD, target = discord),
            ForwardRule(channel = ChannelType.WEBHOOK, target = hook),
            ForwardRule(channel = ChannelType.INTEGRATION, target = "ana.b", secret = "inbox"),
        ).forEach { save(it) }
        // A unique body, so the backend's sent list can be filtered by text without matching other
        // tests.
        val body = "Your code is ${System.nanoTime()}"

        receive(body)

        val logs = logged(8)
        // One log row per rule, all SENT.
        assertEquals(List(8) { LogStatus.SENT }, logs.map { it.status })
        val text = forwarded(body)
        assertEquals("+15557654321", lastSms().destinationAddress)
        assertEquals(text, lastSms().parts.joinToString(""))
        // Email, the integration and the international SMS go through the backend. The domestic
        // SMS rule goes through SmsManager instead.
        assertEquals(listOf("email", "integration", "sms"), Stubs.backend.sent.filter { it.text == text }.map { it.kind }.sorted())
        // The international number reaches the backend with its spaces removed.
        assertTrue(BackendStub.Sent("sms", "+447700900123", text) in Stubs.backend.sent)
        assertTrue(TelegramStub.Message(bot, "4242", text) in telegram.sent)
        val posts = Stubs.webhooks.received.associateBy { it.url }
        assertEquals(text, posts.getValue(slack).json.getString("text"))
        assertEquals(text, posts.getValue(discord).json.getString("content"))
        // The generic webhook gets the raw body, while Slack and Discord get the formatted text.
        assertEquals(body, posts.getValue(hook).json.getString("body"))
    }

    @Test
    fun aLongUcs2MessageInTwoPdusIsForwardedWhole() {
        save(ForwardRule(channel = ChannelType.SMS, target = "+15557654321"))
        val body = "Votre code de connexion est 4711 😀 ne le partagez avec personne, il expire dans dix minutes"
        val bytes = body.toByteArray(Charsets.UTF_16BE)
        // The emoji is at UTF-16 index 33, so cut = 33 × 2 + 2 = 68 bytes. The first part ends
        // after the emoji's high surrogate.
        val cut = body.indexOf("😀") * 2 + 2

        // The two headers differ only in their last byte. The whole body comes back only if the
        // parts are joined before decoding.
        receive(
            deliverPdu(from, bytes.copyOfRange(0, cut), header = byteArrayOf(0, 3, 7, 2, 1)),
            deliverPdu(from, bytes.copyOfRange(cut, bytes.size), header = byteArrayOf(0, 3, 7, 2, 2)),
        )

        assertEquals(LogStatus.SENT, logged(1).single().status)
        assertEquals(forwarded(body), lastSms().parts.joinToString(""))
    }

    @Test
    fun filtersAndTheSimLetThroughOnlyMatchingMessagesAndForwardingOffSendsNothing() {
        premium()
        // The message from +15550001111 is expected to match "+1 555 000-1111", written with
        // spaces and a dash.
        val bySender = save(ForwardRule(channel = ChannelType.SMS, target = "+15550000001", senderFilter = "+1 555 000-1111, BANK"))
        // Expected to match "Your CODE is 12" regardless of case.
        val byWord = save(ForwardRule(channel = ChannelType.SMS, target = "+15550000002", keywordFilter = "otp, code"))
        // Never matches, since every message here arrives on slot 0.
        save(ForwardRule(channel = ChannelType.SMS, target = "+15550000003", simSlot = 1))

        receive("hello", sender = "+15550001111")
        receive("Your CODE is 12", sender = "+15559999999")
        receive("nothing to see", sender = "+15559999999")
        runWithApp { container.settings.setForwardingEnabled(false) }
        // With forwarding off, this message matches bySender yet is expected to produce no log and
        // no work.
        receive("another code", sender = "+15550001111")

        assertEquals(listOf(bySender.id, byWord.id), logged(2).map { it.ruleId }.sorted())
        // Only the two forwards were enqueued: the unmatched message and the one received while
        // off added none.
        assertEquals(2, forwardsEnqueued())
    }

    @Test
    fun aFreePlanForwardsByOneRuleWithoutPremiumChannelsAndTenTimesADay() {
        // Without premium only `first` is expected to forward. The INTL_SMS rule is a premium
        // channel, and the third rule is beyond the one-rule limit.
        save(ForwardRule(channel = ChannelType.INTL_SMS, target = "+447700900123"))
        val first = save(ForwardRule(channel = ChannelType.SMS, target = "+15550000001"))
        save(ForwardRule(channel = ChannelType.SMS, target = "+15550000002"))

        receive("one")
        assertEquals(listOf(first.id to LogStatus.SENT), logged(1).map { it.ruleId to it.status })

        // Ten forwards of today are counted by the backend already.
        runWithApp { Stubs.backend.installOf(container.api.register()).forwardsByDay[LocalDate.now().toString()] = 10 }
        receive("eleven")

        // The eleventh forward is logged FAILED with dispatch_free_limit and enqueues no work, so
        // the queue still holds one.
        val refused = logged(2).last()
        assertEquals(LogStatus.FAILED to app.getString(R.string.dispatch_free_limit), refused.status to refused.error)
        assertEquals(1, forwardsEnqueued())
    }

    @Test
    fun withTheBackendUnreachableTheLocalCountOfTenApplies() {
        save(ForwardRule(channel = ChannelType.SMS, target = "+15550000001"))
        // Nine forwards already counted locally for today.
        runWithApp { container.settings.setForwardsOn(LocalDate.now().toString(), 9) }
        // A stub closed at once makes every backend call fail. The finally restores the shared
        // stub's URL for later tests.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, BackendStub().apply { close() }.url)
        try {
            receive("tenth")
            receive("eleventh")
        } finally {
            System.setProperty(ApiClient.BASE_URL_PROPERTY, Stubs.backend.url)
        }

        // Sorting by status makes the check independent of which forward ran first: the tenth
        // passes, and the eleventh is refused by the local count.
        assertEquals(listOf(LogStatus.SENT, LogStatus.FAILED), logged(2).sortedBy { it.status }.map { it.status })
        // The local counter moved from 9 to 10, so the tenth was counted without the backend.
        assertEquals(10, runWithApp { container.settings.forwardsToday.first() })
    }

    @Test
    fun aFailingDestinationLogsWhyItFailed() {
        premium()
        val bot = Stubs.telegram.newBot()
        // A Slack URL on the webhook stub that is expected to answer 404 with no_service.
        save(ForwardRule(channel = ChannelType.SLACK, target = Stubs.webhooks.url + "slack/services/revoked"))
        save(ForwardRule(channel = ChannelType.TELEGRAM, target = "999", secret = bot))

        receive("to nowhere")

        // Compared as a set, since the two forwards may finish in either order.
        assertEquals(
            setOf(
                app.getString(R.string.fwd_server_replied, 404, "no_service"),
                app.getString(R.string.fwd_server_replied, 400, "Bad Request: chat not found"),
            ),
            logged(2).map { it.error }.toSet(),
        )
    }
}
