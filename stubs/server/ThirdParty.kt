/*
 * Stand-in server (tests only): the third-party APIs under path prefixes (instagram/,
 * instagram-api/, instagram-graph/, gamezop/, azure/, unsplash/), the caption editor's
 * image-upload and the media/ files it and the seed's image URLs point at.
 */
package standin.server

import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Answers the third-party calls that StandInServer.route hands over by path prefix, working on the
 * shared Store while route holds its lock. Tokens, media, games, photos and uploads are seeded
 * rows or rows inserted here, so a login or upload stays visible to later calls until reset.
 */
class ThirdParty(private val db: Store) {

    fun handle(head: String, rest: String, r: Req): Reply = when (head) {
        "instagram" -> get(r) { if (rest.startsWith("explore/tags/")) hashtag(rest.removePrefix("explore/tags/").trimEnd('/')) else profile(rest.trimEnd('/')) }
        "instagram-api" -> when (rest) {
            "oauth/access_token" -> post(r) { oauth(r) }
            "v12.0/users/self" -> get(r) { guarded { account(r).let { ok(jobj("id" to it.s("id"), "username" to it.s("username"))) } } }
            else -> notFound(rest)
        }
        "instagram-graph" -> when (rest) {
            "access_token" -> get(r) { longToken(r, "ig_exchange_token", "short") }
            "refresh_access_token" -> get(r) { longToken(r, "ig_refresh_token", "long") }
            "v12.0/me/media" -> get(r) { media(r) }
            else -> notFound(rest)
        }
        "gamezop" -> when {
            rest == "v3/games" -> get(r) { games(r) }
            rest.startsWith("play/") -> get(r) { play(rest.removePrefix("play/")) }
            else -> notFound(rest)
        }
        "azure" -> if (rest.trimEnd('/') == "contentmoderator/moderate/v1.0/ProcessText/Screen") post(r) { screen(r) } else notFound(rest)
        "unsplash" -> if (rest == "search/photos") get(r) { unsplash(r) } else notFound(rest)
        "image-upload" -> post(r) { upload(r) }
        else -> get(r) { file(rest) }
    }

    private fun get(r: Req, h: () -> Reply) = if (r.method == "GET") h() else throw HttpError(405, "Use GET")
    private fun post(r: Req, h: () -> Reply) = if (r.method == "POST") h() else throw HttpError(405, "Use POST")
    private fun ok(o: JsonObject) = Reply.json(200, o)
    private fun notFound(what: String): Reply = Reply.json(404, jobj("error" to "Not found: $what"))
    private fun oauthError(code: Int, msg: String): Nothing =
        throw OAuthError(code, jobj("error" to jobj("message" to msg, "type" to "OAuthException", "code" to 190)))

    class OAuthError(val code: Int, val body: JsonObject) : RuntimeException()

    // ---- Instagram web

    private fun hashtag(tag: String): Reply {
        val name = tag.removePrefix("#").lowercase()
        if (name.isEmpty()) return notFound("hashtag")
        val related = db.table("tag_groups").filter { g -> g.ids("tags").any { it.equals(name, true) } }
            .flatMap { it.ids("tags") }.filter { !it.equals(name, true) }.distinct().take(10)
        val count = db.find("instagram_hashtags", "name", name)?.n("count") ?: 0
        return ok(jobj("graphql" to jobj("hashtag" to jobj(
            "name" to name,
            "edge_hashtag_to_media" to jobj("count" to count),
            "edge_hashtag_to_related_tags" to jobj("edges" to related.map { jobj("node" to jobj("name" to it)) })
        ))))
    }

    private fun profile(username: String): Reply {
        val p = db.find("instagram_profiles", "username", username) ?: return notFound(username)
        return ok(jobj("graphql" to jobj("user" to jobj(
            "username" to p.s("username"), "full_name" to p.s("full_name"), "biography" to p.s("biography"),
            "profile_pic_url_hd" to p.s("profile_pic_url_hd"),
            "edge_followed_by" to jobj("count" to p.n("followers")), "edge_follow" to jobj("count" to p.n("following"))
        ))))
    }

    // ---- Instagram login and graph: any code is accepted, tokens are minted and remembered

    private fun oauth(r: Req): Reply = guarded {
        // Any non-empty code is accepted, and the token goes to the first profile that has an id,
        // whereas Instagram checks the code against the app and redirect URI it was issued for.
        val f = r.form
        if (f["client_id"].isNullOrEmpty() || f["client_secret"].isNullOrEmpty() || f["redirect_uri"].isNullOrEmpty())
            oauthError(400, "Missing client_id, client_secret or redirect_uri")
        if (f["grant_type"] != "authorization_code") oauthError(400, "Unsupported grant_type")
        if (f["code"].isNullOrEmpty()) oauthError(400, "Missing code")
        val acc = db.table("instagram_profiles").firstOrNull { it.has("id") } ?: oauthError(400, "No account")
        val token = mint("short", acc)
        ok(jobj("access_token" to token, "user_id" to acc.n("id")))
    }

    private fun longToken(r: Req, grant: String, from: String): Reply = guarded {
        if (r.query["grant_type"] != grant) oauthError(400, "Unsupported grant_type")
        if (grant == "ig_exchange_token" && r.query["client_secret"].isNullOrEmpty()) oauthError(400, "Missing client_secret")
        val t = db.find("instagram_tokens", "token", r.query["access_token"])?.takeIf { it.s("kind") == from }
            ?: oauthError(400, "Invalid OAuth access token.")
        val acc = db.find("instagram_profiles", "id", t.s("account")) ?: oauthError(400, "No account")
        ok(jobj("access_token" to mint("long", acc), "token_type" to "bearer", "expires_in" to 5184000))
    }

    private fun mint(kind: String, acc: JsonObject): String {
        val token = "IGQV" + UUID.randomUUID().toString().replace("-", "")
        db.insert("instagram_tokens", jobj("token" to token, "kind" to kind, "account" to acc.s("id")))
        return token
    }

    private fun account(r: Req): JsonObject {
        val t = db.find("instagram_tokens", "token", r.query["access_token"]) ?: oauthError(400, "Invalid OAuth access token.")
        return db.find("instagram_profiles", "id", t.s("account")) ?: oauthError(400, "No account")
    }

    private fun media(r: Req): Reply = guarded {
        val acc = account(r)
        val fields = csv(r.query["fields"]).ifEmpty { listOf("id") }
        val limit = (r.query["limit"]?.toIntOrNull() ?: 25).coerceIn(1, 100)
        val after = r.query["after"].orEmpty()
        val start = if (after.isEmpty()) 0 else runCatching { String(Base64.getDecoder().decode(after)).toInt() }.getOrNull()
            ?: oauthError(400, "Invalid cursor")
        val all = db.table("instagram_media").filter { it.s("username") == acc.s("username") }.sortedByDescending { it.s("timestamp") }
        val page = all.drop(start).take(limit)
        fun cursor(i: Int) = Base64.getEncoder().encodeToString(i.toString().toByteArray())
        // The cursors are the Base64 of a row offset, and no next URL is sent even when rows
        // remain, whereas the Graph API adds paging.next when another page exists.
        val paging = jobj("cursors" to jobj("before" to cursor(start), "after" to cursor(start + page.size)))
        ok(jobj("data" to page.map { m -> jobj(*fields.map { it to m.s(it) }.toTypedArray()) }, "paging" to paging))
    }

    private fun guarded(h: () -> Reply): Reply = try { h() } catch (e: OAuthError) { Reply.json(e.code, e.body) }

    // ---- GameZop

    private fun games(r: Req): Reply {
        val pub = db.find("gamezop_publishers", "id", r.query["id"]) ?: return Reply.json(404, jobj("error" to "Unknown property id"))
        return ok(jobj("games" to db.table("games").filter { it.s("publisher") == pub.s("id") }, "publisherName" to pub.s("publisherName")))
    }

    private fun play(code: String): Reply {
        val g = db.find("games", "code", code) ?: return notFound(code)
        val html = "<!doctype html><html><head><title>${g.o("name").s("en")}</title></head><body><h1>${g.o("name").s("en")}</h1></body></html>"
        return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    // ---- Azure Content Moderator: terms found from the seed's word list

    private fun screen(r: Req): Reply {
        if (r.header("Ocp-Apim-Subscription-Key").isNullOrEmpty())
            return Reply.json(401, jobj("error" to jobj("code" to "401", "message" to "Access denied due to missing subscription key.")))
        val text = String(r.body)
        if (text.isBlank()) return Reply.json(400, jobj("error" to jobj("code" to "BadRequest", "message" to "Text is empty")))
        // Terms are only the seed's profanity words, matched as whole words with case ignored, and
        // Index always equals OriginalIndex, whereas the real service screens against its own term
        // lists.
        val terms = db.strings["profanity"].orEmpty().flatMap { w ->
            Regex("\\b" + Regex.escape(w) + "\\b", RegexOption.IGNORE_CASE).findAll(text).map { it.range.first to it.value }.toList()
        }.sortedBy { it.first }.map { (i, w) -> jobj("Index" to i, "OriginalIndex" to i, "ListId" to 0, "Term" to w) }
        return ok(jobj(
            "OriginalText" to text, "NormalizedText" to text, "Language" to (r.query["language"] ?: "eng"),
            "Terms" to terms.ifEmpty { null }, "Status" to jobj("Code" to 3000, "Description" to "OK"),
            "TrackingId" to UUID.randomUUID().toString()
        ))
    }

    // ---- Unsplash search over the seed's photos

    private fun unsplash(r: Req): Reply {
        if (r.query["client_id"].isNullOrEmpty()) return Reply.json(401, jobj("errors" to listOf("OAuth error: The access token is invalid")))
        val q = r.query["query"].orEmpty().trim().lowercase()
        val page = (r.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val hits = db.table("unsplash_photos").filter { p ->
            (listOf(p.s("description"), p.s("alt_description")) + p.ids("tags")).any { it.lowercase().contains(q) }
        }
        // There are always ten results a page, whatever per_page says, whereas Unsplash honours
        // per_page and only defaults to ten.
        val per = 10
        return ok(jobj("total" to hits.size, "total_pages" to (hits.size + per - 1) / per, "results" to hits.drop((page - 1) * per).take(per)))
    }

    // ---- the editor's image upload and the files it serves

    private fun upload(r: Req): Reply {
        val part = r.parts.firstOrNull { it.name == "image" && it.bytes.isNotEmpty() }
            ?: return Reply.json(400, jobj("error" to "No image part"))
        val ext = part.fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.length in 1..5 }
            ?: part.type.substringAfter('/').replace("jpeg", "jpg").takeIf { part.type.startsWith("image/") } ?: "bin"
        val name = db.newId() + "." + ext
        db.uploads[name] = part.type to part.bytes
        db.insert("uploads", jobj("name" to name, "file_name" to part.fileName, "content_type" to part.type, "size" to part.bytes.size))
        return ok(jobj("imageUrl" to db.base + "media/" + name))
    }

    /** Uploaded files, and a small plain image for each media file the seed names. */
    private fun file(name: String): Reply {
        db.uploads[name]?.let { (type, bytes) -> return Reply(200, bytes, type) }
        if (name !in db.seedMedia) return notFound(name)
        val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val rgb = 0x404040 or (name.hashCode() and 0xbfbfbf)
        for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, rgb)
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return Reply(200, out.toByteArray(), "image/png")
    }
}
