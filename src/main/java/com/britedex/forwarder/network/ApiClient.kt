package com.britedex.forwarder.network

import android.os.Build
import com.britedex.forwarder.BuildConfig
import com.britedex.forwarder.data.ForwardLog
import com.britedex.forwarder.data.ForwardRule
import com.britedex.forwarder.data.Integration
import com.britedex.forwarder.data.Localized
import com.britedex.forwarder.data.SettingsStore
import com.britedex.forwarder.data.saveInstallId
import com.britedex.forwarder.data.setApiToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The app's backend, one small JSON API (stubs/BackendStub.kt answers the same one here):
 *
 *     POST   v1/install             {installId, model}              -> {token}
 *     GET    v1/me                                                  -> {premium, source}
 *     POST   v1/purchases/verify    {productId, purchaseToken}      -> {premium, source}
 *     POST   v1/forwards/consume    {day}                           -> {ok, used, limit}
 *     GET    v1/integrations                                        -> {integrations: [{id, name, description, premium, icon}]}
 *     GET    v1/account                                             -> {role?, maxPhones, google: {email, name}?,
 *                                                                       phones: [{id, label, model, thisPhone, role, lastSeenAt, sharesPremium}]}
 *     POST   v1/account/invites                                     -> {code}
 *     POST   v1/account/join        {code}
 *     POST   v1/account/web         {code}
 *     POST   v1/account/phones/{id} {label}
 *     DELETE v1/account/phones/{id}
 *     POST   v1/account/leave
 *     POST   v1/account/google      {idToken}
 *     DELETE v1/account/google
 *     POST   v1/sync                {cursor, rules, forwarding: {enabled, updatedAt}?, activity}
 *                                                                   -> {cursor, forwarding: {enabled, updatedAt}?}
 *     POST   v1/send/email          {to, subject, body}
 *     POST   v1/send/sms            {to, body}
 *     POST   v1/send/integration    {integrationId, userId, text}
 *
 * Every call but the first sends `Authorization: Bearer <token>`. An error status answers
 * {error: code}, one of [ApiException]'s codes. Every call is main-safe and cancellable, and throws
 * on a transport error or an error status.
 */
class ApiClient(
    private val http: OkHttpClient,
    private val settings: SettingsStore,
) {
    private val registering = Mutex()

    /** [path] relative to the backend's address, or an absolute URL as it is. */
    fun url(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl().toHttpUrl().resolve(path)!!.toString()

    /** Registers this install once; returns the token that every other call sends. */
    suspend fun register(): String = registering.withLock {
        settings.apiToken.first()?.let { return it }
        val installId = settings.get(SettingsStore.Keys.installId)
            ?: UUID.randomUUID().toString().also { settings.saveInstallId(it) }
        val body = JSONObject().put("installId", installId).put("model", Build.MODEL)
        val token = call("POST", "v1/install", body, auth = false).getString("token")
        settings.setApiToken(token)
        token
    }

    suspend fun me(): Entitlement = entitlement(call("GET", "v1/me"))

    suspend fun verifyPurchase(productId: String, purchaseToken: String): Entitlement = entitlement(
        call("POST", "v1/purchases/verify", JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)),
    )

    /** Counts one free forward on [day] (yyyy-MM-dd). */
    suspend fun consumeForward(day: String): ForwardQuota {
        val json = call("POST", "v1/forwards/consume", JSONObject().put("day", day))
        return ForwardQuota(
            ok = json.getBoolean("ok"),
            used = if (json.isNull("used")) null else json.getInt("used"),
            limit = if (json.isNull("limit")) null else json.getInt("limit"),
        )
    }

    suspend fun integrations(): List<Integration> =
        call("GET", "v1/integrations").getJSONArray("integrations").objects().map {
            Integration(
                id = it.getString("id"),
                name = it.getJSONObject("name").localized(),
                description = it.getJSONObject("description").localized(),
                premium = it.getBoolean("premium"),
                iconUrl = it.stringOrNull("icon"),
            )
        }

    suspend fun account(): Account {
        val json = call("GET", "v1/account")
        val google = json.optJSONObject("google")
        return Account(
            phones = json.getJSONArray("phones").objects().map {
                AccountPhone(
                    id = it.getString("id"),
                    label = it.stringOrNull("label"),
                    model = it.stringOrNull("model"),
                    isThisPhone = it.getBoolean("thisPhone"),
                    role = it.getString("role"),
                    lastSeenAt = it.stringOrNull("lastSeenAt"),
                    sharesPremium = it.getBoolean("sharesPremium"),
                )
            },
            maxPhones = json.getInt("maxPhones"),
            google = google != null,
            email = google?.stringOrNull("email"),
            name = google?.stringOrNull("name"),
            role = json.stringOrNull("role"),
        )
    }

    suspend fun createInvite(): Invite = Invite(call("POST", "v1/account/invites").getString("code"))

    suspend fun joinFamily(code: String) {
        call("POST", "v1/account/join", JSONObject().put("code", code))
    }

    suspend fun claimWebCode(code: String) {
        call("POST", "v1/account/web", JSONObject().put("code", code))
    }

    /** A null [label] goes back to the phone's model. */
    suspend fun renamePhone(phoneId: String, label: String?) {
        call("POST", "v1/account/phones/$phoneId", JSONObject().put("label", label ?: JSONObject.NULL))
    }

    suspend fun removePhone(phoneId: String) {
        call("DELETE", "v1/account/phones/$phoneId")
    }

    suspend fun leaveFamily() {
        call("POST", "v1/account/leave")
    }

    suspend fun linkGoogle(idToken: String) {
        call("POST", "v1/account/google", JSONObject().put("idToken", idToken))
    }

    suspend fun unlinkGoogle() {
        call("DELETE", "v1/account/google")
    }

    /** Pushes this phone's changes and reads back the account's switch and the server's cursor. */
    suspend fun sync(cursor: Long, rules: List<ForwardRule>, forwarding: ForwardingSwitch?, activity: List<ForwardLog>): SyncResult {
        val body = JSONObject()
            .put("cursor", cursor)
            .put("rules", JSONArray(rules.map { it.toJson() }))
            .put("forwarding", forwarding?.toJson() ?: JSONObject.NULL)
            .put("activity", JSONArray(activity.map { it.toJson() }))
        val json = call("POST", "v1/sync", body)
        val switch = json.optJSONObject("forwarding")
        return SyncResult(
            cursor = json.getLong("cursor"),
            forwarding = switch?.let { ForwardingSwitch(it.getBoolean("enabled"), it.getLong("updatedAt")) },
        )
    }

    suspend fun sendEmail(to: String, subject: String, body: String) {
        call("POST", "v1/send/email", JSONObject().put("to", to).put("subject", subject).put("body", body))
    }

    /** An SMS to an international number, sent by the server. */
    suspend fun sendIntlSms(to: String, body: String) {
        call("POST", "v1/send/sms", JSONObject().put("to", to).put("body", body))
    }

    suspend fun sendIntegration(integrationId: String, userId: String, text: String) {
        call("POST", "v1/send/integration", JSONObject().put("integrationId", integrationId).put("userId", userId).put("text", text))
    }

    private suspend fun call(method: String, path: String, body: JSONObject? = null, auth: Boolean = true): JSONObject {
        val request = Request.Builder()
            .url(url(path))
            .method(method, body?.toString()?.toRequestBody(JSON) ?: if (method == "POST") EMPTY else null)
            .apply { if (auth) header("Authorization", "Bearer " + register()) }
            .build()
        return http.newCall(request).await().use { response ->
            val text = withContext(Dispatchers.IO) { response.body.string() }
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            if (!response.isSuccessful) throw ApiException(response.code, json.stringOrNull("error"))
            json
        }
    }

    companion object {
        /** The JVM property that points the app at another backend; runs and tests here set it to stubs/. */
        const val BASE_URL_PROPERTY = "forwarder.api.url"

        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val EMPTY = ByteArray(0).toRequestBody(JSON)

        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.API_BASE_URL
    }
}

/** Runs the call on OkHttp's threads; cancelling the coroutine cancels the call. */
internal suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
    })
}

private fun entitlement(json: JSONObject) = Entitlement(json.getBoolean("premium"), json.stringOrNull("source"))

private fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

private fun JSONObject.localized(): Localized = keys().asSequence().associateWith { getString(it) }

private fun ForwardingSwitch.toJson() = JSONObject().put("enabled", enabled).put("updatedAt", updatedAt)

private fun ForwardRule.toJson() = JSONObject()
    .put("uid", uid).put("name", name).put("channel", channel.name).put("target", target).put("secret", secret)
    .put("senderFilter", senderFilter).put("keywordFilter", keywordFilter).put("enabled", enabled)
    .put("simSlot", simSlot ?: JSONObject.NULL).put("sendSimSlot", sendSimSlot ?: JSONObject.NULL)
    .put("updatedAt", updatedAt)

private fun ForwardLog.toJson() = JSONObject()
    .put("id", id).put("ruleName", ruleName).put("channel", channel.name).put("sender", sender)
    .put("preview", preview).put("status", status.name).put("error", error ?: JSONObject.NULL)
    .put("createdAt", createdAt)
