/*
 * Stand-in server (tests only): the app's backend endpoints, one small handler per path, working
 * on the Store's tables. Replies use the keys the app's Gson models read; an empty page is
 * {"success":false,"message":"No data found","details":[]}; offset is a page index of 20 rows.
 * Plan, purchase and transaction endpoints never grant anything.
 */
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.util.UUID

private val gson = Gson()

fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is Collection<*> -> JsonArray().apply { v.forEach { add(json(it)) } }
    else -> gson.toJsonTree(v)
}

fun jobj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { for ((k, v) in pairs) add(k, json(v)) }

/** The member as a string ("" when missing, null or not a primitive). */
fun JsonObject.s(k: String): String = opt(k) ?: ""
fun JsonObject.opt(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.n(k: String): Long = opt(k)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: 0
fun JsonObject.o(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
fun JsonObject.ids(k: String): MutableList<String> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonPrimitive) it.asString else it.toString() }?.toMutableList()
        ?: mutableListOf()

fun csv(s: String?): List<String> = s?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

class Backend(private val db: Store) {
    private var actor: JsonObject? = null

    private val routes: Map<String, (Req) -> JsonObject> = mapOf(
        "register_user" to ::register, "update_user" to ::updateUser, "read_user" to ::readUser,
        "delete_user_data" to ::deleteUser, "newsletter" to ::newsletter, "user_rank" to ::userRank,
        "leaderboard" to ::leaderboard,
        "read_lang" to { r: Req -> plain("languages", r) }, "read_caption_category" to { r: Req -> plain("categories", r) },
        "read_caption_subcategory" to { r: Req -> plain("subcategories", r) },
        "read_hashtag_category" to { r: Req -> plain("hashtag_categories", r) }, "read_tag" to { r: Req -> plain("tag_groups", r) },
        "read_genre" to { r: Req -> plain("genres", r) }, "read_plan" to { r: Req -> plain("plans", r) },
        "read_avenue" to { r: Req -> plain("banners", r, "featured_index", false) },
        "read_contest" to { r: Req -> plain("contests", r, "created_at") },
        "read_story" to ::readStory, "search_story" to ::searchStory, "search_tag" to ::searchTag,
        "read_caption" to { r: Req -> list("captions", r.json) }, "read_caption_adfree" to { r: Req -> list("captions", r.json) },
        "read_followercaption" to { r: Req -> list("captions", r.json) },
        "read_usercaption_completion" to { r: Req -> list("completions", r.json) },
        "read_user_caption_completion_v3_adfree" to { r: Req -> list("completions", r.json) },
        "search_caption" to { r: Req -> search(r, false) }, "search_caption_suggestions" to { r: Req -> search(r, true) },
        "read_user_submissions" to ::submissions, "create_caption_public" to ::createCaption,
        "create_usercaption_completion" to ::createCompletion, "delete_caption" to ::deleteCaption,
        "update_caption_public" to ::updateCaption, "update_captioncompletion_public" to ::upvote,
        "create_entry_public" to ::createEntry, "push_notification" to ::notify,
        "report_types" to { _: Req -> ok("Report types", "details" to db.strings["report_types"].orEmpty()) },
        "report_caption" to ::report,
        "create_follower" to ::follow, "create_follower_v3_adfree" to ::follow, "delete_follower" to ::unfollow,
        "read_follower" to ::readFollowers,
        "check_plan_expiry" to { _: Req -> fail("No active plan", "details" to JsonArray()) },
        "create_user_purchase" to ::purchase, "create_transaction" to ::createTransaction,
        "read_transaction" to ::readTransactions
    )

    fun handle(path: String, r: Req): Reply {
        val h = routes[path] ?: throw HttpError(404, "No such endpoint: $path")
        if (r.method != "POST") throw HttpError(405, "Use POST for $path")
        if (path != "register_user") actor = auth(r)
        return Reply.json(200, h(r))
    }

    /** "captionv2#<token>": an empty token is let through (the app reads before it registers). */
    private fun auth(r: Req): JsonObject? {
        val h = r.header("Authorization") ?: throw HttpError(401, "Authorization header missing")
        if (!h.startsWith("captionv2#")) throw HttpError(401, "Authorization must start with captionv2#")
        val token = h.removePrefix("captionv2#")
        if (token.isEmpty()) return null
        val t = db.find("tokens", "token", token) ?: throw HttpError(401, "Unknown token")
        return user(t.s("user_oid"))
    }

    // ---- envelopes and shared queries

    private fun ok(msg: String, vararg more: Pair<String, Any?>) = jobj("success" to true, "message" to msg, *more)
    private fun fail(msg: String, vararg more: Pair<String, Any?>) = jobj("success" to false, "message" to msg, *more)

    private fun page(items: List<JsonElement>, offset: Int): JsonObject {
        val p = items.drop(offset * PAGE).take(PAGE)
        return if (p.isEmpty()) fail("No data found", "details" to JsonArray()) else ok("Data found", "details" to p)
    }

    private fun off(v: String?) = (v?.toDoubleOrNull()?.toInt() ?: 0).coerceAtLeast(0)

    /** Each "details" key filters rows: equality, list membership, id aliases, country lists. */
    private fun matches(row: JsonObject, details: JsonObject): Boolean = details.entrySet().all { (k, v) ->
        val want = when {
            v.isJsonPrimitive -> v.asString
            v.isJsonObject -> v.asJsonObject.s("_id")
            else -> return@all true
        }
        if (k in COUNTRY_KEYS) countryOk(row, want)
        else (ALIASES[k] ?: listOf(k)).any { f ->
            val e = row[f]
            if (e != null && e.isJsonArray) row.ids(f).contains(want) else row.s(f) == want
        }
    }

    /** A request's country list matches rows for those countries and rows for "all"; "" or "all" alone match every row. */
    private fun countryOk(row: JsonObject, want: String): Boolean {
        val wants = csv(want)
        if (wants.isEmpty() || wants == listOf("all")) return true
        val have = if (row.has("countries")) row.ids("countries") else csv(row.s("country")) + csv(row.s("tag_country"))
        return have.isEmpty() || "all" in have || have.any { it in wants }
    }

    private fun plain(table: String, r: Req, sortBy: String? = null, desc: Boolean = true): JsonObject {
        var rows = db.table(table).filter { matches(it, r.json.o("details")) }
        if (sortBy != null) rows = if (desc) rows.sortedByDescending { it.s(sortBy) } else rows.sortedBy { it.n(sortBy) }
        return page(rows, off(r.json.opt("offset")))
    }

    private fun user(id: String?): JsonObject? = if (id.isNullOrEmpty()) null else
        db.table("users").firstOrNull { (it.s("_id") == id || it.s("user_id") == id) && it.s("user_status") != "deleted" }

    private fun userByGid(gid: String?) = if (gid.isNullOrEmpty()) null else
        db.table("users").firstOrNull { it.s("user_gid") == gid && it.s("user_status") != "deleted" }

    private fun caption(id: String?): JsonObject? = if (id.isNullOrEmpty()) null else
        (db.table("captions") + db.table("completions")).firstOrNull { it.s("_id") == id || it.s("caption_id") == id }

    private fun contest(id: String?) = if (id.isNullOrEmpty()) null else
        db.table("contests").firstOrNull { it.s("_id") == id || it.s("contest_id") == id }

    private fun bump(row: JsonObject, field: String, optype: String) =
        row.addProperty(field, maxOf(0, row.n(field) + if (optype == "Remove") -1 else 1))

    // ---- users

    /** The user as the leaderboard, ranks and follow lists show it: list members stay ids. */
    private fun flat(u: JsonObject): JsonObject = u.deepCopy().apply { remove("referee_id") }

    /** The user as register/update/read_user return it: languages and caption snapshots filled in. */
    private fun full(u: JsonObject): JsonObject = flat(u).apply {
        add("user_lang", json(u.ids("user_lang").mapNotNull { db.find("languages", "_id", it)?.deepCopy() }))
        add("user_favourites", json(u.ids("user_favourites").mapNotNull(::snapshot)))
        add("user_UpVotes", json(u.ids("user_UpVotes").mapNotNull(::snapshot)))
    }

    private fun snapshot(id: String): JsonObject? = caption(id)?.let { c ->
        JsonObject().apply { SNAPSHOT.forEach { k -> add(k, c[k] ?: json("")) } }
    }

    private fun register(r: Req): JsonObject {
        val b = r.json
        val gid = b.s("user_gid")
        val fid = b.s("user_fid")
        val current = user(b.opt("user_id"))
        val u = if (gid.isEmpty() && fid.isEmpty()) {
            db.insert("users", jobj("user_id" to db.publicId("u"), "user_type" to "Anonymous"))
        } else {
            val known = db.table("users").firstOrNull {
                it.s("user_status") != "deleted" && (gid.isNotEmpty() && it.s("user_gid") == gid || fid.isNotEmpty() && it.s("user_fid") == fid)
            }
            val acc = known ?: current ?: db.insert("users", jobj("user_id" to db.publicId("u")))
            if (known != null && current != null && current !== known) {
                for (k in listOf("user_lang", "user_favourites", "user_UpVotes")) known.add(k, json((known.ids(k) + current.ids(k)).distinct()))
                current.addProperty("user_status", "deleted")
            }
            if (gid.isNotEmpty()) acc.addProperty("user_gid", gid) else acc.addProperty("user_fid", fid)
            acc.addProperty("user_type", if (gid.isNotEmpty()) "Google" else "Facebook")
            for (k in listOf("user_email", "user_name", "user_dp")) b.opt(k)?.let { if (known == null || acc.s(k).isEmpty()) acc.addProperty(k, it) }
            acc
        }
        b.opt("user_fcm")?.let { u.addProperty("user_fcm", it) }
        b.opt("referee_id")?.takeIf { it.isNotEmpty() }?.let { u.addProperty("referee_id", it) }
        val token = UUID.randomUUID().toString().replace("-", "")
        db.insert("tokens", jobj("token" to token, "user_oid" to u.s("_id")))
        return ok("User registered", "user_token" to token, "user_details" to listOf(full(u)))
    }

    private fun updateUser(r: Req): JsonObject {
        val b = r.json
        val u = user(b.opt("user_id")) ?: return fail("User not found")
        val adding = b.s("optype") != "Remove"
        for ((key, field) in listOf("user_fav" to "user_favourites", "user_upVote" to "user_UpVotes")) {
            val id = b.opt(key) ?: continue
            if (adding && caption(id) == null) return fail("Caption not found")
            val l = u.ids(field)
            l.remove(id)
            if (adding) l.add(0, id)
            u.add(field, json(l))
        }
        b.opt("user_lang")?.let { v ->
            val ids = csv(v).filter { db.find("languages", "_id", it) != null }
            val have = u.ids("user_lang")
            u.add("user_lang", json(if (adding) (have + ids).distinct() else have - ids.toSet()))
        }
        for (k in listOf("user_name", "user_gender", "user_name_insta", "user_fcm", "user_email", "user_dp")) b.opt(k)?.let { u.addProperty(k, it) }
        u.addProperty("updated_at", Store.now())
        return ok("User updated", "user_details" to listOf(full(u)))
    }

    private fun readUser(r: Req): JsonObject =
        page(listOfNotNull(user(r.json.o("details").opt("user_id"))).map(::full), off(r.json.opt("offset")))

    private fun deleteUser(r: Req): JsonObject {
        val b = r.json
        val u = user(b.opt("user_oid")) ?: user(b.opt("user_id")) ?: return fail("User not found")
        val id = u.s("_id")
        db.table("users").remove(u)
        db.table("tokens").removeAll { it.s("user_oid") == id }
        db.table("follows").removeAll { it.s("follower_oid") == id || it.s("followed_oid") == id }
        for (t in listOf("captions", "completions")) db.table(t).removeAll { it.s("contributor_uid") == id }
        return ok("Your account and its data are deleted")
    }

    private fun newsletter(r: Req): JsonObject {
        val b = r.json
        val email = b.s("user_email").trim()
        if (email.isEmpty()) return fail("Email is required")
        val on = when (b.s("optype")) { "subscribe" -> true; "unsubscribe" -> false; else -> return fail("Unknown optype") }
        val row = db.find("newsletter", "email", email) ?: db.insert("newsletter", jobj("email" to email))
        row.addProperty("name", b.s("user_name"))
        row.addProperty("subscribed", on)
        return ok(if (on) "Subscribed to the newsletter" else "Unsubscribed from the newsletter")
    }

    private fun ranked() = db.table("users").filter { it.s("user_status") != "deleted" && it.s("user_type") != "Anonymous" }
        .sortedWith(compareByDescending<JsonObject> { it.n("user_score") }.thenBy { it.s("created_at") })

    private fun userRank(r: Req): JsonObject {
        val u = user(r.form["user_id"]) ?: return fail("User not found", "your_rank" to 0)
        return ok("Rank found", "your_rank" to ranked().indexOf(u) + 1, "own_details" to flat(u))
    }

    private fun leaderboard(r: Req): JsonObject {
        val all = ranked()
        val res = page(all.map(::flat), off(r.json.opt("offset")))
        val u = user(r.json.opt("user_id"))
        res.addProperty("your_rank", if (u == null) 0 else all.indexOf(u) + 1)
        if (u != null) res.add("own_details", flat(u))
        return res
    }

    // ---- captions

    private fun captionOut(c: JsonObject, viewer: String?): JsonObject = c.deepCopy().apply {
        contest(c.s("contest_oid"))?.let { ct -> add("contest", jobj(*CONTEST_REF.map { it to ct.s(it) }.toTypedArray())) }
        addProperty("is_following", !viewer.isNullOrEmpty() && db.table("follows").any {
            it.s("follower_oid") == viewer && it.s("followed_oid") == c.s("contributor_uid")
        })
    }

    /** The list query shared by the caption, follower-caption, follow and completion endpoints. */
    private fun list(table: String, b: JsonObject): JsonObject {
        val d = b.o("details")
        val open = d.has("status") || d.has("caption_id")
        var rows = db.table(table).filter { matches(it, d) && (open || it.s("status") !in HIDDEN) }
        rows = when (val kind = b.s("contributed_by")) {
            "CaptionPlus" -> rows.filter { it.s("contributor_link") == "captionplusapp" }
            "ugc", "editor" -> rows.filter { it.s("contributed_by") == kind }
            "individual" -> rows.filter { it.s("contributor_uid") == b.s("contributor_uid") }
            else -> rows
        }
        val langs = csv(b.opt("lang"))
        if (langs.isNotEmpty()) rows = rows.filter { it.s("lang") in langs }
        val sort = b.o("sort_by").keySet().firstOrNull() ?: "updated_at"
        rows = rows.sortedWith { x, y ->
            val a = x.opt(sort)?.toDoubleOrNull()
            val c = y.opt(sort)?.toDoubleOrNull()
            if (a != null && c != null) c.compareTo(a) else y.s(sort).compareTo(x.s(sort))
        }
        return page(rows.map { captionOut(it, b.opt("user_oid")) }, off(b.opt("offset")))
    }

    private fun text(c: JsonObject) = (listOf(c.s("caption"), c.s("category_name")) + c.ids("sub_category_name") + c.ids("tags"))
        .joinToString(" ").lowercase()

    private fun search(r: Req, anyTerm: Boolean): JsonObject {
        val raw = r.form["search_term"].orEmpty().trim().lowercase()
        val terms = if (anyTerm) csv(raw) else listOf(raw)
        val langs = csv(r.form["lang"])
        val rows = db.table("captions").filter { c ->
            c.s("status") == "approved" && c.s("permission") == "public" && (langs.isEmpty() || c.s("lang") in langs) &&
                terms.any { text(c).contains(it) }
        }.sortedByDescending { it.s("updated_at") }
        return page(rows.map { captionOut(it, actor?.s("_id")) }, off(r.form["offset"]))
    }

    private fun submissions(r: Req): JsonObject {
        val gid = r.form["contributor_id"].orEmpty()
        val rows = db.table("captions").filter { gid.isNotEmpty() && it.s("contributor") == gid }.sortedByDescending { it.s("created_at") }
        return page(rows.map { captionOut(it, null) }, off(r.form["offset"]))
    }

    /** A new, pending entry from the fields the contribution screens send; its language is the one sent, else the author's first. */
    private fun entry(b: JsonObject, cat: JsonObject?, ct: JsonObject?): JsonObject {
        val author = userByGid(b.s("contributor"))
        val lang = db.find("languages", "lang_name", b.opt("lang")) ?: author?.ids("user_lang")?.firstNotNullOfOrNull { db.find("languages", "_id", it) }
        val text = b.s("caption").trim()
        val img = b.s("image_url_app")
        return jobj(
            "caption_id" to db.publicId("cap"), "caption" to text, "image_url_app" to img,
            "card_type" to (b.opt("card_type") ?: if (img.isEmpty()) "caption" else if (text.isEmpty()) "imageCaption" else "imgtextCaption"),
            "category_oid" to (cat?.s("_id") ?: b.s("category_oid")), "category_name" to (cat?.s("cat_name") ?: b.s("category_name")),
            "sub_category_oid" to b.s("sub_category_oid"), "sub_category_name" to listOfNotNull(b.opt("sub_category_name")?.takeIf { it.isNotEmpty() }),
            "country" to b.s("country"), "contributor" to b.s("contributor"), "contributor_uid" to (author?.s("_id") ?: ""),
            "contributor_link" to b.s("contributor_link").removePrefix("@"), "contributor_identity" to b.s("contributor_identity"),
            "contest_oid" to (ct?.s("_id") ?: ""), "status" to "pending", "permission" to "public", "contributed_by" to "ugc",
            "lang" to (lang?.s("lang_name") ?: "English"), "theme_color" to (lang?.s("lang_default_theme_color") ?: "#FF5722")
        )
    }

    private fun createCaption(r: Req): JsonObject {
        val b = r.json
        if (b.s("caption").isBlank() && b.s("image_url_app").isEmpty()) return fail("Please write a caption or add an image")
        val cat = db.find("categories", "_id", b.opt("category_oid")) ?: db.find("categories", "cat_name", b.opt("category_name"))
            ?: return fail("Please choose a category")
        if (b.s("contributor").isEmpty()) return fail("Please login to contribute")
        val ct = b.opt("contest_id")?.takeIf { it.isNotEmpty() }?.let { contest(it) ?: return fail("Contest not found") }
        if (ct != null && ct.s("status") != "approved") return fail("This contest is closed")
        db.insert("captions", entry(b, cat, ct))
        return ok("Thank you! Your caption is submitted for review")
    }

    private fun createCompletion(r: Req): JsonObject {
        val b = r.json
        val ct = contest(b.opt("contest_id")) ?: return fail("Contest not found")
        if (ct.s("status") != "approved") return fail("This contest is closed")
        if (b.s("caption").isBlank()) return fail("Please complete the caption")
        if (b.s("contributor").isEmpty()) return fail("Please login to take part")
        val cat = db.find("categories", "_id", b.opt("category_oid")) ?: db.find("categories", "cat_name", b.opt("category_name"))
        val row = db.insert("completions", entry(b, cat, ct).apply { addProperty("card_type", "caption") })
        val details = row.deepCopy().apply {
            addProperty("contest", ct.s("_id"))
            for (k in listOf("ext_tags", "sub_category")) add(k, JsonArray())
            addProperty("__v", 0)
        }
        return ok("Your entry is submitted for review", "details" to details)
    }

    private fun deleteCaption(r: Req): JsonObject {
        val c = caption(r.form["caption_id"]) ?: return fail("Caption not found", "details" to JsonArray())
        val by = r.form["contributor_id"].orEmpty()
        if (by.isEmpty() || c.s("contributor") != by) return fail("You can delete only your own captions", "details" to JsonArray())
        db.table("captions").remove(c)
        db.table("completions").remove(c)
        return ok("Caption deleted", "details" to JsonArray())
    }

    private fun updateCaption(r: Req): JsonObject {
        val b = r.json
        val c = caption(b.opt("caption_id")) ?: return fail("Caption not found")
        val field = COUNTERS[b.s("attribute")] ?: return fail("Unknown attribute")
        bump(c, field, b.s("optype"))
        return ok("Caption updated")
    }

    private fun upvote(r: Req): JsonObject {
        val b = r.json
        val c = caption(b.opt("caption_id")) ?: return fail("Caption not found")
        if (b.s("attribute") != "upvote") return fail("Unknown attribute")
        bump(c, "upvote", b.s("optype"))
        (userByGid(b.opt("user_id")) ?: user(c.s("contributor_uid")))?.let { bump(it, "user_score", b.s("optype")) }
        return ok("Caption updated")
    }

    private fun createEntry(r: Req): JsonObject {
        val b = r.json
        val c = caption(b.opt("caption_oid")) ?: return fail("Caption not found")
        db.insert("score_entries", jobj(*listOf("caption_oid", "entry_type", "optype", "attribute", "user_oid").map { it to b.s(it) }.toTypedArray()))
        (userByGid(b.opt("user_oid")) ?: user(c.s("contributor_uid")))?.let { bump(it, "user_score", b.s("optype")) }
        return ok("Entry recorded")
    }

    private fun notify(r: Req): JsonObject {
        val b = r.json
        val c = caption(b.opt("caption_oid")) ?: caption(b.opt("caption_id")) ?: return fail("Caption not found")
        val from = listOf("liked_by_id", "copied_by_id", "shared_by_id").firstNotNullOfOrNull { b.opt(it) } ?: return fail("No actor given")
        val to = user(c.s("contributor_uid")) ?: userByGid(c.s("contributor")) ?: return fail("This caption has no author to notify")
        db.insert("notifications", jobj(
            "to_user_oid" to to.s("_id"), "from_user_id" to from, "todo" to b.s("Todo"),
            "caption_oid" to c.s("_id"), "caption_id" to c.s("caption_id")
        ))
        return ok("Notification sent")
    }

    private fun report(r: Req): JsonObject {
        val c = caption(r.form["caption_oid"]) ?: return fail("Caption not found")
        val type = r.form["report_type"].orEmpty()
        if (type !in db.strings["report_types"].orEmpty()) return fail("Unknown report type")
        val reporter = actor?.s("_id") ?: ""
        if (db.table("reports").any { it.s("caption_oid") == c.s("_id") && it.s("reporter") == reporter }) return fail("Already reported")
        db.insert("reports", jobj("caption_oid" to c.s("_id"), "report_type" to type, "reporter" to reporter))
        return ok("Thanks, we will review this caption")
    }

    // ---- following

    private fun edge(from: JsonObject, to: JsonObject) =
        db.table("follows").firstOrNull { it.s("follower_oid") == from.s("_id") && it.s("followed_oid") == to.s("_id") }

    /** Answers a follow change with the viewer's caption list, as the follow buttons expect. */
    private fun followList(b: JsonObject, viewer: JsonObject, msg: String): JsonObject {
        val q = b.deepCopy().apply { addProperty("user_oid", viewer.s("_id")) }
        return list("captions", q).apply { addProperty("message", msg) }
    }

    private fun follow(r: Req): JsonObject {
        val b = r.json
        val from = user(b.opt("follower_oid")) ?: return fail("Please login to follow", "details" to JsonArray())
        val to = user(b.opt("followed_oid")) ?: return fail("User not found", "details" to JsonArray())
        if (from === to) return fail("You cannot follow yourself", "details" to JsonArray())
        if (edge(from, to) != null) return fail("You already follow ${to.s("user_name")}", "details" to JsonArray())
        db.insert("follows", jobj("follower_oid" to from.s("_id"), "followed_oid" to to.s("_id"), "status" to "active", "__v" to 0))
        return followList(b, from, "You are now following ${to.s("user_name")}")
    }

    private fun unfollow(r: Req): JsonObject {
        val b = r.json
        val from = user(b.opt("follower_oid")) ?: return fail("Please login", "details" to JsonArray())
        val to = user(b.opt("followed_oid")) ?: return fail("User not found", "details" to JsonArray())
        val e = edge(from, to) ?: return fail("You do not follow ${to.s("user_name")}", "details" to JsonArray())
        db.table("follows").remove(e)
        return followList(b, from, "You unfollowed ${to.s("user_name")}")
    }

    private fun readFollowers(r: Req): JsonObject {
        val d = r.json.o("details")
        val who = d.opt("follower_oid") ?: d.opt("user_oid")
        val whom = d.opt("followed_oid")
        if (who == null && whom == null) return fail("Say whose follows to read", "details" to JsonArray())
        val rows = db.table("follows").filter { (who == null || it.s("follower_oid") == who) && (whom == null || it.s("followed_oid") == whom) }
            .sortedByDescending { it.s("created_at") }
            .mapNotNull { e ->
                val a = user(e.s("follower_oid")) ?: return@mapNotNull null
                val z = user(e.s("followed_oid")) ?: return@mapNotNull null
                e.deepCopy().apply { addProperty("id", e.s("_id")); add("follower_oid", flat(a)); add("followed_oid", flat(z)) }
            }
        return page(rows, off(r.json.opt("offset")))
    }

    // ---- stories

    private fun stories() = db.table("stories").filter { it.s("status") == "approved" }.sortedByDescending { it.s("created_at") }

    private fun readStory(r: Req): JsonObject =
        page(stories().filter { matches(it, r.json.o("details")) }, off(r.json.opt("offset")))

    private fun searchStory(r: Req): JsonObject {
        val term = r.form["search_term"].orEmpty().trim().lowercase()
        val langs = csv(r.form["lang"])
        return page(stories().filter {
            (langs.isEmpty() || it.s("lang") in langs) && (it.s("story_title") + " " + it.s("story")).lowercase().contains(term)
        }, off(r.form["offset"]))
    }

    private fun searchTag(r: Req): JsonObject {
        val term = r.form["search_term"].orEmpty().trim().removePrefix("#").lowercase()
        val langs = csv(r.form["lang"])
        return page(db.table("tag_groups").filter { g ->
            g.s("tag_status") == "approved" && (langs.isEmpty() || g.s("lang").isEmpty() || g.s("lang") in langs) &&
                (g.ids("tags") + g.s("tag_subcategory_name") + g.s("tag_category_name")).any { it.lowercase().contains(term) }
        }, off(r.form["offset"]))
    }

    // ---- plans, purchases, transactions: nothing is ever unlocked

    private fun purchase(r: Req): JsonObject {
        db.insert("purchases", jobj(*PURCHASE.map { it to r.form[it].orEmpty() }.toTypedArray()).apply {
            addProperty("UserPurchase_status", "unverified")
        })
        return fail("Purchase could not be verified")
    }

    private fun createTransaction(r: Req): JsonObject {
        val f = r.form
        val u = user(f["user_oid"]) ?: return fail("User not found")
        val row = db.insert("transactions", jobj(
            "transaction_id" to db.publicId("txn"), "user_oid" to u.s("_id"), "plan_oid" to f["plan_oid"].orEmpty(),
            "transaction_date" to f["transaction_date"].orEmpty(), "payment_id" to f["payment_id"].orEmpty(),
            "transaction_description" to f["transaction_description"].orEmpty(),
            "transaction_amount" to (f["transaction_amount"]?.toDoubleOrNull()?.toInt() ?: 0),
            "transaction_status" to f["transaction_status"].orEmpty(), "transaction_expiry" to "", "__v" to 0
        ))
        return ok("Transaction recorded", "details" to row.deepCopy())
    }

    private fun readTransactions(r: Req): JsonObject {
        val u = user(r.json.o("details").opt("user_oid")) ?: return fail("No data found", "details" to JsonArray())
        val rows = db.table("transactions").filter { it.s("user_oid") == u.s("_id") }.sortedByDescending { it.s("created_at") }.map { t ->
            t.deepCopy().apply {
                db.find("plans", "_id", t.s("plan_oid"))?.let { add("plan_oid", it.deepCopy()) }
                add("user_oid", flat(u))
            }
        }
        return page(rows, off(r.json.opt("offset")))
    }

    companion object {
        const val PAGE = 20
        private val HIDDEN = setOf("rejected", "suspended")
        private val COUNTRY_KEYS = setOf("country", "hashcountry", "tag_country")
        private val ALIASES = mapOf(
            "cat_id" to listOf("cat_id", "_id"), "category" to listOf("category_oid", "category_name"),
            "contest_id" to listOf("contest_id", "_id"), "caption_id" to listOf("caption_id", "_id"),
            "story_id" to listOf("story_id", "_id"), "contest" to listOf("contest_oid")
        )
        private val COUNTERS = mapOf("like" to "favourites", "copy" to "copies", "share" to "shares", "view" to "views")
        private val CONTEST_REF = listOf("_id", "contest_id", "contest_name", "contest_category")
        private val SNAPSHOT = listOf(
            "_id", "caption_id", "caption", "image_url_app", "contributor", "contributor_link", "category_name",
            "status", "comment", "contributor_identity", "card_type"
        )
        private val PURCHASE = listOf("user_oid", "plan_oid", "transaction_id", "ProductID", "purchaseToken", "user_email")
    }
}
