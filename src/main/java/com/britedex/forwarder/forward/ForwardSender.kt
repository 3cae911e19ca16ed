package com.britedex.forwarder.forward

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import com.britedex.forwarder.R
import com.britedex.forwarder.container
import com.britedex.forwarder.data.ChannelType
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.i18n.str
import com.britedex.forwarder.network.ApiException
import com.britedex.forwarder.network.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/** What one send came to. */
sealed interface SendResult {
    /** [parts]: how many SMS it took, when it went as SMS. */
    data class Sent(val parts: Int? = null) : SendResult

    /** [message] is for the user; [retry] marks a network failure that may pass on another try. */
    data class Failed(val message: String, val retry: Boolean = false) : SendResult
}

/** Sends a message by a rule's channel: for the forward worker, and for the rule screen's test. */
object ForwardSender {
    /** The JVM property that points Telegram's Bot API elsewhere; runs and tests here set it to stubs/. */
    const val TELEGRAM_URL_PROPERTY = "forwarder.telegram.url"

    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun telegramUrl(): String = System.getProperty(TELEGRAM_URL_PROPERTY) ?: "https://api.telegram.org/"

    /** Sends what arrived from [sender] as the forwarded text. */
    suspend fun send(context: Context, rule: ForwardRule, sender: String, body: String, time: Long): SendResult {
        val text = context.str(R.string.forwarded_message, sender, body)
        val api = context.container.api
        return try {
            when (rule.channel) {
                ChannelType.SMS -> sendSms(context, rule, text)
                ChannelType.INTL_SMS -> SendResult.Sent().also { api.sendIntlSms(rule.target.replace(" ", ""), text) }
                ChannelType.EMAIL ->
                    if (rule.target.isBlank()) SendResult.Failed(context.str(R.string.fwd_no_email))
                    else SendResult.Sent().also { api.sendEmail(rule.target, context.str(R.string.fwd_email_subject, sender), text) }
                ChannelType.INTEGRATION -> SendResult.Sent().also { api.sendIntegration(rule.secret, rule.target, text) }
                ChannelType.TELEGRAM ->
                    post(context, telegramUrl() + "bot${rule.secret}/sendMessage", JSONObject().put("chat_id", rule.target).put("text", text))
                ChannelType.SLACK -> post(context, rule.target, JSONObject().put("text", text))
                ChannelType.DISCORD -> post(context, rule.target, JSONObject().put("content", text))
                ChannelType.WEBHOOK -> post(
                    context, rule.target,
                    JSONObject().put("text", text).put("sender", sender).put("body", body).put("receivedAt", time),
                )
            }
        } catch (e: ApiException) {
            SendResult.Failed(context.str(refusal(rule.channel, e.code)))
        } catch (e: IOException) {
            SendResult.Failed(context.str(R.string.fwd_network), retry = true)
        }
    }

    /** The message for the backend's refusal of a send. */
    private fun refusal(channel: ChannelType, code: String?): Int = when (channel) {
        ChannelType.INTL_SMS -> when (code) {
            ApiException.LIMIT -> R.string.fwd_intl_limit
            ApiException.PREMIUM -> R.string.fwd_intl_premium
            ApiException.COUNTRY_CODE -> R.string.fwd_country_code
            else -> R.string.fwd_intl_failed
        }
        ChannelType.EMAIL -> if (code == ApiException.LIMIT) R.string.fwd_email_limit else R.string.fwd_email_failed
        else -> when (code) {
            ApiException.GONE -> R.string.fwd_integration_gone
            ApiException.PREMIUM -> R.string.fwd_integration_premium
            ApiException.BAD_ID -> R.string.fwd_integration_bad_id
            else -> R.string.fwd_integration_failed
        }
    }

    private fun sendSms(context: Context, rule: ForwardRule, text: String): SendResult {
        if (rule.target.isBlank()) return SendResult.Failed(context.str(R.string.fwd_no_phone))
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return SendResult.Failed(context.str(R.string.fwd_no_sms_permission))
        }
        val manager = smsManager(context, rule.sendSimSlot) ?: return SendResult.Failed(context.str(R.string.fwd_sim_missing))
        val parts = manager.divideMessage(text)
        manager.sendMultipartTextMessage(rule.target, null, parts, null, null)
        return SendResult.Sent(parts.size)
    }

    /**
     * The SMS manager of the SIM in [slot], or of the default SMS SIM; null when that SIM is gone.
     * With no default SMS SIM (the user picks one each time), the system's default manager.
     */
    @Suppress("DEPRECATION")
    private fun smsManager(context: Context, slot: Int?): SmsManager? {
        val subscriptionId = if (slot == null) SubscriptionManager.getDefaultSmsSubscriptionId() else try {
            context.getSystemService(SubscriptionManager::class.java)
                ?.getActiveSubscriptionInfoForSimSlotIndex(slot)?.subscriptionId ?: return null
        } catch (_: SecurityException) {
            return null
        }
        val chosen = subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
        return when {
            Build.VERSION.SDK_INT < 31 -> if (chosen) SmsManager.getSmsManagerForSubscriptionId(subscriptionId) else SmsManager.getDefault()
            chosen -> context.getSystemService(SmsManager::class.java)?.createForSubscriptionId(subscriptionId)
            else -> context.getSystemService(SmsManager::class.java)
        }
    }

    /**
     * The newest chat that wrote to the bot with this [token], as its id and name, from the Bot
     * API's getUpdates; null when nobody wrote to it yet. Throws when the API cannot be reached or
     * refuses the token.
     */
    suspend fun findTelegramChat(context: Context, token: String): Pair<String, String>? {
        val request = Request.Builder().url(telegramUrl() + "bot$token/getUpdates").build()
        val reply = context.container.http.newCall(request).await().use { response ->
            if (!response.isSuccessful) throw IOException("Telegram replied ${response.code}")
            withContext(Dispatchers.IO) { JSONObject(response.body.string()) }
        }
        val updates = reply.getJSONArray("result")
        for (i in updates.length() - 1 downTo 0) {
            val chat = updates.getJSONObject(i).optJSONObject("message")?.optJSONObject("chat") ?: continue
            val name = chat.optString("title").ifEmpty { chat.optString("first_name") }
            return chat.get("id").toString() to name
        }
        return null
    }

    /** POSTs [json] to [url]; a refusal shows the status and what the server said. */
    private suspend fun post(context: Context, url: String, json: JSONObject): SendResult {
        val address = url.toHttpUrlOrNull() ?: return SendResult.Failed(context.str(R.string.fwd_invalid_url))
        val request = Request.Builder().url(address).post(json.toString().toRequestBody(JSON)).build()
        return context.container.http.newCall(request).await().use { response ->
            if (response.isSuccessful) return SendResult.Sent()
            val reply = withContext(Dispatchers.IO) { response.body.string() }
            // Telegram explains a refusal in "description"; other services answer in plain text.
            val said = runCatching { JSONObject(reply).getString("description") }.getOrDefault(reply.take(200))
            SendResult.Failed(context.str(R.string.fwd_server_replied, response.code, said))
        }
    }
}
