// Stand-in for Telegram's Bot API (api.telegram.org), which these machines cannot reach. It keeps
// bots in memory, each with a token and the chats of the users who wrote to it, and answers the two
// methods the app calls as the Bot API does: sendMessage, which reaches only a chat that wrote to
// the bot first and is recorded in [sent], and getUpdates, which lists what users wrote. An unknown
// token is refused. The app is pointed at it by the JVM property `forwarder.telegram.url`.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class TelegramStub(port: Int = 0) : AutoCloseable {

    private class Bot {
        val chats = mutableSetOf<String>()
        val updates = mutableListOf<JSONObject>()
    }

    /** One message a bot sent: [token] is the bot's. */
    data class Message(val token: String, val chatId: String, val text: String)

    val sent = CopyOnWriteArrayList<Message>()

    private val bots = ConcurrentHashMap<String, Bot>()
    private val ids = AtomicLong(1000)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The Bot API's base address, as the app takes it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            synchronized(this) { answer(exchange) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** A new bot, as BotFather makes one; returns its token. */
    fun newBot(): String = "${ids.incrementAndGet()}:AA${java.util.UUID.randomUUID().toString().replace("-", "")}"
        .also { bots[it] = Bot() }

    /** A user writes [text] to the bot; from then on the bot may write to the user's chat. */
    fun userWrites(token: String, chatId: Long, firstName: String, text: String) = synchronized(this) {
        val bot = bots.getValue(token)
        bot.chats += chatId.toString()
        val chat = JSONObject().put("id", chatId).put("type", "private").put("first_name", firstName)
        val message = JSONObject()
            .put("message_id", ids.incrementAndGet())
            .put("from", JSONObject().put("id", chatId).put("is_bot", false).put("first_name", firstName))
            .put("chat", chat).put("date", System.currentTimeMillis() / 1000).put("text", text)
        bot.updates += JSONObject().put("update_id", ids.incrementAndGet()).put("message", message)
    }

    private fun answer(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trimStart('/').split("/")
        val token = parts.firstOrNull()?.removePrefix("bot")
        val bot = token?.let { bots[it] } ?: return reply(exchange, 401, "Unauthorized")
        val body = exchange.requestBody.readBytes().decodeToString()
        val params = if (body.isBlank()) JSONObject() else JSONObject(body)
        exchange.requestURI.query?.split("&")?.forEach { pair ->
            pair.split("=", limit = 2).let { params.put(it[0], it.getOrElse(1) { "" }) }
        }
        when (parts.getOrNull(1)) {
            "sendMessage" -> {
                val chatId = params.optString("chat_id")
                if (chatId !in bot.chats) return reply(exchange, 400, "Bad Request: chat not found")
                val text = params.optString("text")
                if (text.isEmpty()) return reply(exchange, 400, "Bad Request: message text is empty")
                sent += Message(token, chatId, text)
                val result = JSONObject().put("message_id", ids.incrementAndGet())
                    .put("chat", JSONObject().put("id", chatId.toLong())).put("text", text)
                ok(exchange, result)
            }
            "getUpdates" -> {
                val offset = params.optLong("offset", 0)
                ok(exchange, JSONArray(bot.updates.filter { it.getLong("update_id") >= offset }))
            }
            else -> reply(exchange, 404, "Not Found")
        }
    }

    private fun ok(exchange: HttpExchange, result: Any) = send(exchange, 200, JSONObject().put("ok", true).put("result", result))

    private fun reply(exchange: HttpExchange, status: Int, description: String) =
        send(exchange, status, JSONObject().put("ok", false).put("error_code", status).put("description", description))

    private fun send(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
