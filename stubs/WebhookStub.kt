// Stand-in for the servers that take the app's webhook posts: Slack's and Discord's incoming
// webhooks and any plain webhook, none of which these machines can reach. It records every post it
// accepts in [received]. Slack and Discord hooks exist once made with newSlackHook/newDiscordHook;
// like the services, they refuse an unknown hook and a post without their message field ("text" for
// Slack, "content" for Discord). Any other path is a plain webhook that takes any JSON.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class WebhookStub(port: Int = 0) : AutoCloseable {

    /** One accepted post: the hook's [url] and what was posted. */
    data class Post(val url: String, val json: JSONObject)

    val received = CopyOnWriteArrayList<Post>()

    private val hooks = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            synchronized(this) { answer(exchange) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** A Slack incoming webhook's address. */
    fun newSlackHook(): String = url + "slack/services/" + UUID.randomUUID().toString().also { hooks += "slack/services/$it" }

    /** A Discord webhook's address. */
    fun newDiscordHook(): String = url + "discord/api/webhooks/" + UUID.randomUUID().toString().also { hooks += "discord/api/webhooks/$it" }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val json = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
        when {
            path.startsWith("slack/") -> when {
                path !in hooks -> reply(exchange, 404, "no_service")
                json?.optString("text").isNullOrEmpty() -> reply(exchange, 400, "invalid_payload")
                else -> accept(exchange, path, json!!, 200, "ok")
            }
            path.startsWith("discord/") -> when {
                path !in hooks -> reply(exchange, 404, """{"message": "Unknown Webhook", "code": 10015}""")
                json?.optString("content").isNullOrEmpty() -> reply(exchange, 400, """{"message": "Cannot send an empty message", "code": 50006}""")
                else -> accept(exchange, path, json!!, 204, "")
            }
            json == null -> reply(exchange, 400, "not JSON")
            else -> accept(exchange, path, json, 200, "ok")
        }
    }

    private fun accept(exchange: HttpExchange, path: String, json: JSONObject, status: Int, text: String) {
        received += Post(url + path, json)
        reply(exchange, status, text)
    }

    private fun reply(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
