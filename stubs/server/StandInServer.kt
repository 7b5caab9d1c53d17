/*
 * Stand-in server (tests only): one small HTTP server on 127.0.0.1 that plays the app's backend
 * (the apiv3 host) and the third-party APIs the app calls (Instagram web, Instagram login and
 * graph, GameZop, Azure Content Moderator, Unsplash) and the caption editor's image upload.
 * It holds its data in memory, seeded from seed.json beside this file, and does the work each
 * call asks for. Plans and purchases always answer unpaid: nothing is ever unlocked here.
 * start() sets the JVM property captionplus.server, which the app's HTTP clients read for their
 * base URL.
 */
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StandInServer {
    const val PROPERTY = "captionplus.server"

    /** One request as it reached the server. */
    data class Recorded(val method: String, val path: String, val query: String, val authorization: String?, val body: String)

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var store: Store? = null
    private val recorded = Collections.synchronizedList(ArrayList<Recorded>())

    var baseUrl = ""
        private set

    /**
     * Starts the server (if not running) with freshly seeded data and points the app's clients at
     * it. The port named by an earlier start in this JVM is tried first, because the app's clients
     * keep the base URL they were built with; otherwise a free port is taken.
     */
    @Synchronized
    fun start(port: Int = -1): String {
        if (server != null) return baseUrl
        val loopback = InetAddress.getByName("127.0.0.1")
        val wanted = if (port >= 0) port else System.getProperty(PROPERTY)?.let {
            runCatching { URI(it) }.getOrNull()?.takeIf { u -> u.host == "127.0.0.1" }?.port
        } ?: 0
        val s = try {
            HttpServer.create(InetSocketAddress(loopback, maxOf(wanted, 0)), 0)
        } catch (e: BindException) {
            if (port >= 0) throw e
            HttpServer.create(InetSocketAddress(loopback, 0), 0)
        }
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        store = Store.seeded(baseUrl)
        recorded.clear()
        s.createContext("/") { handle(it) }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "standin-server").apply { isDaemon = true } }
        s.executor = pool
        s.start()
        server = s
        System.setProperty(PROPERTY, baseUrl)
        return baseUrl
    }

    /** Stops the server. The property stays set, so a later start() takes the same port again. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Drops everything the calls changed and reloads the seed. */
    fun reset() {
        val s = checkNotNull(store) { "server not started" }
        synchronized(s) { s.load(Store.seedJson(baseUrl)) }
        recorded.clear()
    }

    /** Deep copies of the rows of one table, e.g. "users", "captions", "reports", "follows". */
    fun rows(table: String): List<JsonObject> = edit { it.table(table).map { r -> r.deepCopy() } }

    val users get() = rows("users")
    val captions get() = rows("captions")
    val reports get() = rows("reports")
    val requests: List<Recorded> get() = synchronized(recorded) { recorded.toList() }

    /** Runs block on the data while no call is served (for a test to read or arrange state). */
    fun <T> edit(block: (Store) -> T): T {
        val s = checkNotNull(store) { "server not started" }
        return synchronized(s) { block(s) }
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex)
            recorded.add(Recorded(req.method, req.path, ex.requestURI.rawQuery ?: "", req.header("Authorization"), String(req.body)))
            route(req)
        } catch (e: HttpError) {
            Reply.json(e.code, jobj("success" to false, "message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.json(500, jobj("success" to false, "message" to "Internal error: $e"))
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        // No kept-alive connections: a client never reuses one that a stop() has since closed.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(r: Req): Reply {
        val s = store!!
        val path = r.path.removePrefix("/")
        val head = path.substringBefore('/')
        return synchronized(s) {
            when (head) {
                "instagram", "instagram-api", "instagram-graph", "gamezop", "azure", "unsplash", "image-upload", "media" ->
                    ThirdParty(s).handle(head, path.substringAfter('/', ""), r)
                else -> Backend(s).handle(path, r)
            }
        }
    }
}

class HttpError(val code: Int, message: String) : RuntimeException(message)

class Reply(val code: Int, val body: ByteArray, val type: String) {
    companion object {
        fun json(code: Int, o: Any) = Reply(code, o.toString().toByteArray(), "application/json; charset=utf-8")
    }
}

/** One request, its body read as JSON, form fields or multipart parts on demand. */
class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.path
    val query: Map<String, String> = decodePairs(ex.requestURI.rawQuery ?: "")
    private val headers = ex.requestHeaders
    val body: ByteArray = ex.requestBody.readBytes()

    fun header(name: String): String? = headers.getFirst(name)
    private val contentType get() = header("Content-Type") ?: ""

    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject() else try {
            JsonParser.parseString(String(body)).asJsonObject
        } catch (e: Exception) {
            throw HttpError(400, "Body is not a JSON object")
        }
    }

    val form: Map<String, String> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded")) decodePairs(String(body)) else emptyMap()
    }

    class Part(val name: String, val fileName: String?, val type: String, val bytes: ByteArray)

    val parts: List<Part> by lazy {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1)
            ?: throw HttpError(400, "Not a multipart body")
        val delim = "--$boundary".toByteArray()
        val out = ArrayList<Part>()
        var at = indexOf(body, delim, 0)
        while (at >= 0) {
            val start = at + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val next = indexOf(body, delim, start)
            if (headEnd < 0 || next < 0) break
            val head = String(body, start, headEnd - start)
            val disp = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim() ?: "application/octet-stream"
            out.add(Part(name, file, type, body.copyOfRange(headEnd + 4, next - 2)))
            at = next
        }
        out
    }

    companion object {
        fun decodePairs(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

        private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
            outer@ for (i in from..a.size - b.size) {
                for (j in b.indices) if (a[i + j] != b[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/** The data the server holds: named tables of JSON rows, plus uploaded files. */
class Store private constructor(val base: String) {
    private val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    val strings = LinkedHashMap<String, List<String>>()
    val uploads = LinkedHashMap<String, Pair<String, ByteArray>>()
    val seedMedia = HashSet<String>()
    private var counter = 0L

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { ArrayList() }

    fun load(seed: JsonObject) {
        tables.clear(); strings.clear(); uploads.clear(); seedMedia.clear()
        Regex(Regex.escape(base + "media/") + "([\\w.-]+)").findAll(seed.toString()).forEach { seedMedia.add(it.groupValues[1]) }
        for ((k, v) in seed.entrySet()) {
            if (!v.isJsonArray) continue
            val items = v.asJsonArray
            if (items.size() > 0 && items.all { it.isJsonPrimitive }) strings[k] = items.map { it.asString }
            else table(k).addAll(items.filter { it.isJsonObject }.map { row -> row.asJsonObject.also { fill(k, it) } })
        }
    }

    fun newId(): String = "%08x%016x".format(System.currentTimeMillis() / 1000, ++counter)
    fun publicId(prefix: String): String = prefix + (90000 + ++counter)

    /** Adds a row with an _id, timestamps and the table's default fields. */
    fun insert(table: String, row: JsonObject): JsonObject {
        if (!row.has("_id")) row.addProperty("_id", newId())
        val t = now()
        if (!row.has("created_at")) row.addProperty("created_at", t)
        if (!row.has("updated_at")) row.addProperty("updated_at", t)
        fill(table, row)
        table(table).add(row)
        return row
    }

    private fun fill(table: String, row: JsonObject) {
        val d = DEFAULTS[table] ?: return
        for ((k, v) in d.entrySet()) if (!row.has(k) || row[k].isJsonNull) row.add(k, v.deepCopy())
    }

    fun find(table: String, key: String, value: String?): JsonObject? =
        if (value.isNullOrEmpty()) null else table(table).firstOrNull { it.s(key) == value }

    companion object {
        val SEED_FILE: File get() = File(System.getProperty("captionplus.seed") ?: "stubs/server/seed.json")

        fun seedJson(base: String): JsonObject =
            JsonParser.parseString(SEED_FILE.readText().replace("{base}", base)).asJsonObject

        fun seeded(base: String) = Store(base).apply { load(seedJson(base)) }

        fun now(): String = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now())

        private val CAPTION = jobj(
            "caption" to "", "image_url_app" to "", "card_type" to "caption", "category_oid" to "",
            "category_name" to "", "sub_category_name" to listOf<String>(), "comment" to "", "contributor" to "",
            "contributor_uid" to "", "contributor_link" to "", "contributor_identity" to "", "copies" to 0,
            "favourites" to 0, "upvote" to 0, "shares" to 0, "views" to 0, "country" to "all", "lang" to "English",
            "status" to "pending", "permission" to "public", "contributed_by" to "ugc", "contest_oid" to "",
            "tags" to listOf<String>(), "theme_color" to "#FF5722"
        )

        /** Fields every row of a table carries, so the app's non-null model fields are never null. */
        private val DEFAULTS = mapOf(
            "captions" to CAPTION,
            "completions" to CAPTION,
            "users" to jobj(
                "user_type" to "Anonymous", "user_gid" to "", "user_fid" to "", "user_iid" to "", "user_email" to "",
                "user_name" to "", "user_dp" to "", "user_gender" to "", "user_name_insta" to "", "user_fcm" to "",
                "user_score" to 0, "user_status" to "active", "referee_id" to "", "verified" to false, "__v" to 0,
                "user_lang" to listOf<String>(), "user_favourites" to listOf<String>(), "user_UpVotes" to listOf<String>(),
                "user_interests" to listOf<String>()
            ),
            "stories" to jobj(
                "card_type" to "simpleStory", "comment" to "", "contributor" to "", "contributor_link" to "", "copies" to 0,
                "country" to "all", "favourites" to 0, "image_url_app" to "", "image_url_web" to "", "lang" to "English",
                "shares" to 0, "status" to "approved", "sub_category" to listOf<String>(),
                "sub_category_name" to listOf<String>(), "__v" to 0, "views" to 0
            ),
            "contests" to jobj(
                "contest_body" to "", "contest_img_app" to "", "status" to "approved", "winners" to listOf<String>(),
                "contest_instructions" to "", "contest_instructions_img" to "", "countries" to listOf("all")
            )
        )
    }
}
