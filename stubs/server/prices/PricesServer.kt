// Stand-in for the prices server that PredictApi calls (its host can't be had). A small HTTP server on
// 127.0.0.1 over the price splits it is given: it puts each device in a split, keeps the device meta it
// is sent, and answers GET /?rec=2&android_id&id_app&android_ad_id[&meta] as PricesRepository reads it.
package server.prices

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class PricesServer(private val appId: String, private val splits: List<Split>) {

    /** One price split: the SKUs offered for month, year and forever, and the id of that price list. */
    class Split(val id: String, val priceId: String, val month: String, val year: String, val forever: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The device meta (JSON objects) received, by device id. */
    val meta: MutableMap<String, JsonObject> = java.util.concurrent.ConcurrentHashMap()

    /** Every answer given, in order. */
    val answers: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): PricesServer {
        server.createContext("/") { exchange ->
            try {
                val answer = if (exchange.requestMethod == "GET") answer(query(exchange)) else error(405, "GET only")
                answers += answer
                reply(exchange, answer)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** A device stays in one split: its id picks it. */
    fun splitFor(device: String): Split = splits[Math.floorMod(device.hashCode(), splits.size)]

    private fun answer(query: Map<String, String>): JsonObject {
        if (query["rec"] != "2") return error(400, "unknown rec")
        if (query["id_app"] != appId) return error(403, "unknown app")
        val device = query["android_id"].orEmpty().ifEmpty { query["android_ad_id"].orEmpty() }
        if (device.isEmpty()) return error(400, "no device id")
        query["meta"]?.let {
            meta[device] = try {
                JsonParser.parseString(it).asJsonObject
            } catch (e: RuntimeException) {
                return error(400, "bad meta")
            }
        }
        // The split is given once the server knows the device.
        if (device !in meta) return error(428, "meta required")
        val split = splitFor(device)
        return JsonObject().apply {
            addProperty("code", 200)
            addProperty("split_id", split.id)
            add("data", JsonObject().apply {
                addProperty("price_id", split.priceId)
                add("pro", JsonObject().apply {
                    addProperty("month", split.month)
                    addProperty("year", split.year)
                    addProperty("forever", split.forever)
                })
            })
        }
    }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("error", message)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore('=')
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
