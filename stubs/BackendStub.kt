// Stand-in for the app's own backend (BuildConfig.API_BASE_URL), which does not exist on these
// machines. It answers the JSON API that network/ApiClient describes, with state in memory and
// these rules: a token per registered install; 10 free forwards per install and day; accounts whose
// owner invites up to MAX_PHONES phones by one-time codes, family phones that join and leave, an
// owner who renames and removes phones; one-time web codes, which the web side gets from
// POST web/codes; Google linked to an account; integrations with localized names and icons, one of
// them premium; sync that keeps what each install pushed and the account's forwarding switch; and
// sends (e-mail, international SMS, integrations) that are recorded in [sent]. No call makes an
// account premium: only a test may set [Account.premium], in its own code.
//
// Tests start it in their JVM; a run starts it from the command line (main, with a port or 0).
package stubs

import com.britedex.forwarder.network.ApiException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Every request goes through one handler that holds the stub's lock for the whole answer, so
 * requests never touch the plain maps at the same time. A Problem is sent as its status with
 * {"error": code}, and any other exception, such as a missing JSON field, is sent as 400
 * bad_request. Icons, web codes and registration need no token; every other path needs the Bearer
 * token of a registered install and marks that install as seen. Each Install points at one Account
 * and is listed in that Account's phones, and the first phone in that list is the owner.
 */
class BackendStub(port: Int = 0) : AutoCloseable {

    class Install(val installId: String, val token: String, val model: String?) {
        var account = Account()
        var label: String? = null
        var lastSeen: Instant? = null
        val forwardsByDay = mutableMapOf<String, Int>()
        /** The rules this install pushed, by uid, and its pushed activity rows. */
        val rules = mutableMapOf<String, JSONObject>()
        val activity = mutableListOf<JSONObject>()
    }

    class Account {
        val phones = mutableListOf<Install>()
        var premium = false
        var premiumSource: String? = null
        var googleEmail: String? = null
        var googleName: String? = null
        var google = false
        /** Whether a web session was linked with a web code. */
        var web = false
        var forwarding: JSONObject? = null
        var cursor = 0L
        val sendsByDay = mutableMapOf<String, Int>()
        val owner get() = phones.first()
    }

    class Integration(val id: String, val name: Map<String, String>, val description: Map<String, String>, val premium: Boolean, val color: Color)

    /** One send the backend made: [kind] is "email", "sms" or "integration". */
    data class Sent(val kind: String, val to: String, val text: String)

    val installs = CopyOnWriteArrayList<Install>()
    val integrations = CopyOnWriteArrayList(
        listOf(
            Integration(
                "inbox", mapOf("en" to "Team Inbox", "fr" to "Boîte d'équipe", "fa" to "صندوق تیم"),
                mapOf("en" to "Posts each message to a shared inbox", "fr" to "Publie chaque message dans une boîte partagée", "fa" to "هر پیام را در صندوق مشترک می‌گذارد"),
                premium = false, color = Color(0x1E88E5),
            ),
            Integration(
                "desk", mapOf("en" to "Ticket Desk", "fr" to "Guichet de tickets", "fa" to "میز تیکت"),
                mapOf("en" to "Opens a ticket for each message", "fr" to "Ouvre un ticket pour chaque message", "fa" to "برای هر پیام یک تیکت باز می‌کند"),
                premium = true, color = Color(0x8E24AA),
            ),
        ),
    )
    val sent = CopyOnWriteArrayList<Sent>()
    /** Every purchase the app asked the backend to verify. */
    val verifications = CopyOnWriteArrayList<JSONObject>()
    /** Open invite codes and the accounts they join; web codes and the account that claimed each. */
    val invites = mutableMapOf<String, Account>()
    val webCodes = mutableMapOf<String, Account?>()

    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address to point the app at (its base URL). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { answer(exchange) }
            } catch (e: Problem) {
                reply(exchange, e.status, JSONObject().put("error", e.code))
            } catch (e: Exception) {
                reply(exchange, 400, JSONObject().put("error", "bad_request"))
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    fun installOf(token: String): Install = installs.first { it.token == token }

    private class Problem(val status: Int, val code: String) : Exception(code)

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimStart('/')
        val body = exchange.requestBody.readBytes().decodeToString().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        if (method == "GET" && path.startsWith("icons/")) return icon(exchange, path.removePrefix("icons/").removeSuffix(".png"))
        if (method == "POST" && path == "web/codes") {
            val code = newCode("WEB")
            webCodes[code] = null
            return reply(exchange, 200, JSONObject().put("code", code))
        }
        if (method == "POST" && path == "v1/install") return reply(exchange, 200, JSONObject().put("token", register(body).token))
        val me = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { token -> installs.firstOrNull { it.token == token } } ?: throw Problem(401, "unauthorized")
        me.lastSeen = Instant.now()
        val account = me.account
        val result: JSONObject = when {
            method == "GET" && path == "v1/me" -> entitlement(me)
            method == "POST" && path == "v1/purchases/verify" -> entitlement(me).also { verifications += body }
            method == "POST" && path == "v1/forwards/consume" -> consume(me, body.getString("day"))
            method == "GET" && path == "v1/integrations" -> JSONObject().put("integrations", JSONArray(integrations.map { it.toJson() }))
            method == "GET" && path == "v1/account" -> account(me)
            method == "POST" && path == "v1/account/invites" -> {
                if (me != account.owner) throw Problem(403, ApiException.NOT_OWNER)
                JSONObject().put("code", newCode("TX").also { invites[it] = account })
            }
            method == "POST" && path == "v1/account/join" -> join(me, normalised(body.getString("code")))
            method == "POST" && path == "v1/account/web" -> {
                val code = normalised(body.getString("code"))
                if (!webCodes.containsKey(code) || webCodes[code] != null) throw Problem(404, ApiException.BAD_CODE)
                webCodes[code] = account
                account.web = true
                JSONObject()
            }
            path.startsWith("v1/account/phones/") -> phone(me, path.removePrefix("v1/account/phones/"), method, body)
            method == "POST" && path == "v1/account/leave" -> {
                if (me == account.owner) throw Problem(409, ApiException.OWNER)
                moveToOwnAccount(me)
                JSONObject()
            }
            path == "v1/account/google" -> google(me, method, body)
            method == "POST" && path == "v1/sync" -> sync(me, body)
            method == "POST" && path.startsWith("v1/send/") -> send(me, path.removePrefix("v1/send/"), body)
            else -> throw Problem(404, "not_found")
        }
        reply(exchange, 200, result)
    }

    private fun register(body: JSONObject): Install {
        val installId = body.getString("installId")
        installs.firstOrNull { it.installId == installId }?.let { return it }
        val install = Install(installId, newToken(), body.optString("model").ifEmpty { null })
        installs += install
        moveToOwnAccount(install)
        return install
    }

    /** Gives [install] an account of its own, out of the one it was in. */
    private fun moveToOwnAccount(install: Install) {
        install.account.phones.remove(install)
        install.account = Account().also { it.phones += install }
    }

    private fun entitlement(me: Install): JSONObject {
        val account = me.account
        val source = when {
            !account.premium -> null
            me != account.owner -> "family"
            else -> account.premiumSource
        }
        return JSONObject().put("premium", account.premium).put("source", source ?: JSONObject.NULL)
    }

    private fun consume(me: Install, day: String): JSONObject {
        val used = me.forwardsByDay[day] ?: 0
        if (me.account.premium) {
            me.forwardsByDay[day] = used + 1
            return JSONObject().put("ok", true).put("used", used + 1).put("limit", JSONObject.NULL)
        }
        val ok = used < FREE_FORWARDS_PER_DAY
        if (ok) me.forwardsByDay[day] = used + 1
        return JSONObject().put("ok", ok).put("used", if (ok) used + 1 else used).put("limit", FREE_FORWARDS_PER_DAY)
    }

    private fun account(me: Install): JSONObject {
        val account = me.account
        val phones = account.phones.mapIndexed { index, phone ->
            JSONObject()
                .put("id", phone.installId)
                .put("label", phone.label ?: JSONObject.NULL)
                .put("model", phone.model ?: JSONObject.NULL)
                .put("thisPhone", phone == me)
                .put("role", role(phone))
                .put("lastSeenAt", phone.lastSeen?.toString() ?: JSONObject.NULL)
                .put("sharesPremium", index < MAX_PHONES)
        }
        val google = if (account.google) {
            JSONObject().put("email", account.googleEmail ?: JSONObject.NULL).put("name", account.googleName ?: JSONObject.NULL)
        } else JSONObject.NULL
        // A phone alone in its account, with no web session, has nothing to share and no role.
        val role = if (account.phones.size == 1 && !account.web) JSONObject.NULL else role(me)
        return JSONObject().put("role", role).put("maxPhones", MAX_PHONES).put("google", google).put("phones", JSONArray(phones))
    }

    private fun role(phone: Install) = if (phone == phone.account.owner) "owner" else "family"

    private fun join(me: Install, code: String): JSONObject {
        val target = invites[code]
        if (target == null || target == me.account) throw Problem(404, ApiException.BAD_CODE)
        if (me != me.account.owner) throw Problem(409, ApiException.LEAVE_FIRST)
        if (me.account.phones.size > 1) throw Problem(409, ApiException.OWNER)
        if (target.phones.size >= MAX_PHONES) throw Problem(409, ApiException.FULL)
        invites.remove(code)
        me.account.phones.remove(me)
        me.account = target
        target.phones += me
        return JSONObject()
    }

    private fun phone(me: Install, id: String, method: String, body: JSONObject): JSONObject {
        val phone = me.account.phones.firstOrNull { it.installId == id } ?: throw Problem(404, "not_found")
        val owner = me == me.account.owner
        when (method) {
            "POST" -> {
                if (!owner && phone != me) throw Problem(403, ApiException.NOT_OWNER)
                phone.label = if (body.isNull("label")) null else body.getString("label").ifBlank { null }
            }
            "DELETE" -> {
                if (!owner) throw Problem(403, ApiException.NOT_OWNER)
                if (phone == me) throw Problem(409, ApiException.OWNER)
                moveToOwnAccount(phone)
            }
            else -> throw Problem(405, "method")
        }
        return JSONObject()
    }

    /** Links the Google account that a sign-in ID token (a JWT) names, or unlinks it. */
    private fun google(me: Install, method: String, body: JSONObject): JSONObject {
        val account = me.account
        if (me != account.owner) throw Problem(403, ApiException.FAMILY_GOOGLE)
        if (method == "DELETE") {
            account.google = false
            account.googleEmail = null
            account.googleName = null
            return JSONObject()
        }
        val claims = runCatching {
            JSONObject(String(Base64.getUrlDecoder().decode(body.getString("idToken").split(".")[1])))
        }.getOrNull()?.takeIf { it.has("email") } ?: throw Problem(400, ApiException.BAD_TOKEN)
        account.google = true
        account.googleEmail = claims.getString("email")
        account.googleName = claims.optString("name").ifEmpty { null }
        return JSONObject()
    }

    private fun sync(me: Install, body: JSONObject): JSONObject {
        val account = me.account
        val rules = body.getJSONArray("rules")
        val activity = body.getJSONArray("activity")
        for (i in 0 until rules.length()) rules.getJSONObject(i).let { me.rules[it.getString("uid")] = it }
        for (i in 0 until activity.length()) me.activity += activity.getJSONObject(i)
        var changed = rules.length() > 0 || activity.length() > 0
        val pushed = body.optJSONObject("forwarding")
        val held = account.forwarding
        if (pushed != null && (held == null || pushed.getLong("updatedAt") > held.getLong("updatedAt"))) {
            account.forwarding = pushed
            changed = true
        }
        if (changed) account.cursor++
        return JSONObject().put("cursor", account.cursor).put("forwarding", account.forwarding ?: JSONObject.NULL)
    }

    private fun send(me: Install, kind: String, body: JSONObject): JSONObject {
        val account = me.account
        val (to, text) = when (kind) {
            "email" -> body.getString("to") to body.getString("body")
            "sms" -> {
                if (!account.premium) throw Problem(402, ApiException.PREMIUM)
                if (!body.getString("to").matches(Regex("""\+[1-9]\d{6,14}"""))) throw Problem(400, ApiException.COUNTRY_CODE)
                body.getString("to") to body.getString("body")
            }
            "integration" -> {
                val integration = integrations.firstOrNull { it.id == body.getString("integrationId") }
                    ?: throw Problem(410, ApiException.GONE)
                if (integration.premium && !account.premium) throw Problem(402, ApiException.PREMIUM)
                if (!body.getString("userId").matches(Regex("""[A-Za-z0-9._-]{3,64}"""))) throw Problem(400, ApiException.BAD_ID)
                "${integration.id}:${body.getString("userId")}" to body.getString("text")
            }
            else -> throw Problem(404, "not_found")
        }
        val key = "$kind ${LocalDate.now()}"
        val count = account.sendsByDay[key] ?: 0
        if (count >= SENDS_PER_DAY.getValue(kind)) throw Problem(429, ApiException.LIMIT)
        account.sendsByDay[key] = count + 1
        sent += Sent(kind, to, text)
        return JSONObject()
    }

    private fun Integration.toJson() = JSONObject()
        .put("id", id).put("name", JSONObject(name)).put("description", JSONObject(description))
        .put("premium", premium).put("icon", "icons/$id.png")

    /** An integration's icon: a square in its colour. */
    private fun icon(exchange: HttpExchange, id: String) {
        val integration = integrations.firstOrNull { it.id == id } ?: throw Problem(404, "not_found")
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = integration.color; fillRect(0, 0, 48, 48); dispose() }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, png.size.toLong())
        exchange.responseBody.use { it.write(png) }
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun normalised(code: String) = code.trim().uppercase()

    private fun newToken() = (1..32).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    /** A one-time code shaped like PREFIX-XXXX-XXXX. */
    private fun newCode(prefix: String): String {
        fun part() = (1..4).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
        return "$prefix-${part()}-${part()}"
    }

    companion object {
        const val FREE_FORWARDS_PER_DAY = 10
        const val MAX_PHONES = 3
        val SENDS_PER_DAY = mapOf("email" to 100, "sms" to 20, "integration" to 100)
        private const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        /** Runs the stand-in until the process ends: `BackendStub [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(args.firstOrNull()?.toInt() ?: 0)
            println("Backend stand-in at ${stub.url}")
        }
    }
}
