// Stand-in for CyreRia's Supabase edge functions (/functions/v1/<name>): create-checkout-session and
// manage-subscription in front of a payment provider that is not here, update-word-usage, and
// check-updates (with the installer files of the releases it offers, made here: a shell script that
// only prints that it ran, no real program). Billing always answers unpaid: a checkout gives a local
// page where nothing can be paid, and no subscription is ever marked paid by this stand-in.
package com.almefen.flow.stubs.hosts

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

fun functionError(status: HttpStatusCode, message: String) = HostError(status, jsonOf("error" to message))

class Checkout(val id: String, val userId: String, val planId: String, val billingCycle: String, val cancelUrl: String)

/** Checkout sessions opened through the functions; they only ever end unpaid. */
class Payments(private val tables: Tables) {
    private val checkouts = HashMap<String, Checkout>()

    @Synchronized
    fun open(user: Account, body: JsonObject): Checkout {
        val planId = body.string("planId") ?: throw functionError(HttpStatusCode.BadRequest, "planId is required")
        val cycle = body.string("billingCycle")
        if (cycle !in setOf("monthly", "yearly")) throw functionError(HttpStatusCode.BadRequest, "billingCycle must be monthly or yearly")
        plan(planId)
        return Checkout("cs_local_${UUID.randomUUID()}", user.id, planId, cycle!!, body.string("cancelUrl") ?: "")
            .also { checkouts[it.id] = it }
    }

    @Synchronized
    fun checkout(id: String): Checkout? = checkouts[id]

    fun plan(id: String): JsonObject =
        tables.all("subscription_plans").find { it.string("id") == id && it["is_active"]?.jsonPrimitive?.booleanOrNull != false }
            ?: throw functionError(HttpStatusCode.NotFound, "Plan not found: $id")

    /** cancel / reactivate act on a subscription that is already paid for; a plan change would need a payment. */
    fun manage(user: Account, body: JsonObject): JsonObject {
        val action = body.string("action")
        // The app keys user_subscriptions (and payment_history) by the sign-in account id.
        val filter = Condition.parseLeaf("user_id", "eq.${user.id}")
        val current = tables.all("user_subscriptions").find { filter.matches(it) && it.string("status") in setOf("active", "trialing", "past_due") }
        when (action) {
            "cancel", "reactivate", "change_plan" -> if (current == null) throw functionError(
                HttpStatusCode.BadRequest, "No active subscription found",
            )
            else -> throw functionError(HttpStatusCode.BadRequest, "Unknown action: $action")
        }
        val cancelling = current!!["cancel_at_period_end"]?.jsonPrimitive?.booleanOrNull == true
        return when (action) {
            "cancel" -> {
                if (cancelling) throw functionError(HttpStatusCode.BadRequest, "Subscription is already set to cancel")
                tables.update("user_subscriptions", filter, jsonOf("cancel_at_period_end" to true, "updated_at" to Instant.now()))
                jsonOf("success" to true, "message" to "Subscription will be canceled at the end of the billing period")
            }
            "reactivate" -> {
                if (!cancelling) throw functionError(HttpStatusCode.BadRequest, "Subscription is not set to cancel")
                tables.update("user_subscriptions", filter, jsonOf("cancel_at_period_end" to false, "updated_at" to Instant.now()))
                jsonOf("success" to true, "message" to "Subscription reactivated")
            }
            else -> {
                plan(body.string("planId") ?: throw functionError(HttpStatusCode.BadRequest, "planId is required"))
                throw functionError(HttpStatusCode.PaymentRequired, "Changing plans needs the payment provider, which is not available locally")
            }
        }
    }
}

/** The id of the account's profile (its `users` row): the id by which the app's tables and functions name a user. */
fun Tables.profileId(account: Account): String =
    all("users").find { it.string("auth_id") == account.id }?.string("id") ?: account.id

/** The columns through which a row belongs to an account; deleting the account deletes those rows. */
private val OWNER_COLUMNS = listOf("user_id", "auth_id", "referrer_id", "referred_user_id")

/** Words a referral adds to the reward quota of both the referrer and the new user. */
const val REFERRAL_REWARD_WORDS = 1000

/**
 * Records that [user] signed up with someone's code: the code must exist, not be the user's own, and
 * a user is referred only once. Both sides get [REFERRAL_REWARD_WORDS] more reward words.
 */
fun applyReferralCode(tables: Tables, user: Account, body: JsonObject): JsonObject {
    val code = body.string("code")?.trim() ?: throw functionError(HttpStatusCode.BadRequest, "code is required")
    val owner = tables.all("referral_codes").find { it.string("code").equals(code, ignoreCase = true) }?.string("user_id")
        ?: throw functionError(HttpStatusCode.NotFound, "Referral code not found")
    val userId = tables.profileId(user)
    if (owner == userId) throw functionError(HttpStatusCode.BadRequest, "You cannot use your own referral code")
    if (tables.all("referrals").any { it.string("referred_user_id") == userId }) throw functionError(
        HttpStatusCode.Conflict, "A referral code has already been applied to this account",
    )
    for (id in listOf(owner, userId)) {
        val usage = usageRow(tables, id)
        val quota = (usage["reward_word_quota"]?.jsonPrimitive?.intOrNull ?: 0) + REFERRAL_REWARD_WORDS
        tables.update("user_word_usage", Condition.parseLeaf("user_id", "eq.$id"), jsonOf("reward_word_quota" to quota))
    }
    return tables.insert("referrals", listOf(jsonOf(
        "referrer_id" to owner, "referred_user_id" to userId, "referred_email" to user.email,
        "reward_words" to REFERRAL_REWARD_WORDS,
    )), null, false).single()
}

/** Words are counted per calendar month (UTC); a row from an earlier month starts again from zero. */
fun updateWordUsage(tables: Tables, user: Account, body: JsonObject): JsonObject {
    val userId = body.string("user_id")
    if (userId != tables.profileId(user)) throw functionError(HttpStatusCode.Forbidden, "user_id does not match the signed-in user")
    val words = (body["words"] as? JsonPrimitive)?.intOrNull
    if (words == null || words < 0) throw functionError(HttpStatusCode.BadRequest, "words must be a whole number of at least 0")
    val row = usageRow(tables, userId)
    val cycleStart = currentCycleStart()
    val sameCycle = compareValues(row["cycle_start_date"]!!, cycleStart) >= 0
    val used = if (sameCycle) (row["monthly_words_used"]?.jsonPrimitive?.intOrNull ?: 0) + words else words
    return tables.update("user_word_usage", Condition.parseLeaf("user_id", "eq.$userId"), jsonOf(
        "monthly_words_used" to used, "cycle_start_date" to cycleStart, "updated_at" to Instant.now(),
    )).single()
}

/** The monthly quota of the active free plan (price 0), or 0 when there is none. */
private fun freeMonthlyWords(tables: Tables): Int = tables.all("subscription_plans").firstOrNull {
    it["is_active"]?.jsonPrimitive?.booleanOrNull != false && it["price_monthly"]?.jsonPrimitive?.content?.toDoubleOrNull() == 0.0
}?.get("monthly_word_quota")?.jsonPrimitive?.intOrNull ?: 0

private fun currentCycleStart() = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).toString()

/** The user's usage row, created with the profile (or on first use) with the free plan's monthly quota. */
fun usageRow(tables: Tables, userId: String): JsonObject {
    tables.all("user_word_usage").find { it.string("user_id") == userId }?.let { return it }
    return tables.insert("user_word_usage", listOf(jsonOf(
        "user_id" to userId, "monthly_word_quota" to freeMonthlyWords(tables), "monthly_words_used" to 0,
        "reward_word_quota" to 0, "reward_words_used" to 0, "cycle_start_date" to currentCycleStart(),
    )), null, false).single()
}

private suspend fun ApplicationCall.functionBody(): JsonObject =
    runCatching { hostJson.parseToJsonElement(receiveText().ifBlank { "{}" }).jsonObject }.getOrNull()
        ?: throw functionError(HttpStatusCode.BadRequest, "The request body is not a JSON object")

private fun ApplicationCall.functionUser(hosts: Hosts): Account =
    requestUser(hosts) { functionError(HttpStatusCode.Unauthorized, "Invalid JWT") }
        ?: throw functionError(HttpStatusCode.Unauthorized, "Not signed in")

fun Route.functionRoutes(hosts: Hosts, baseUrl: String) {
    post("/functions/v1/create-checkout-session") {
        val user = call.functionUser(hosts)
        val checkout = hosts.payments.open(user, call.functionBody())
        call.respondJson(jsonOf("sessionId" to checkout.id, "url" to "$baseUrl/checkout/${checkout.id}"))
    }
    post("/functions/v1/manage-subscription") {
        val user = call.functionUser(hosts)
        call.respondJson(hosts.payments.manage(user, call.functionBody()))
    }
    post("/functions/v1/update-word-usage") {
        val user = call.functionUser(hosts)
        call.respondJson(updateWordUsage(hosts.tables, user, call.functionBody()))
    }
    post("/functions/v1/apply-referral-code") {
        val user = call.functionUser(hosts)
        call.respondJson(applyReferralCode(hosts.tables, user, call.functionBody()))
    }
    post("/functions/v1/delete-account") {
        val user = call.functionUser(hosts)
        val ids = setOf(user.id, hosts.tables.profileId(user))
        hosts.accounts.deleteUser(user.id)
        for (table in hosts.tables.names) for (column in OWNER_COLUMNS) for (id in ids) {
            hosts.tables.delete(table, Condition.parseLeaf(column, "eq.$id"))
        }
        hosts.storage.deleteOwnedBy(user.id)
        call.respondJson(jsonOf("success" to true))
    }
    post("/functions/v1/check-updates") {
        call.requestUser(hosts) { functionError(HttpStatusCode.Unauthorized, "Invalid JWT") }
        call.respondJson(checkUpdates(hosts.tables, call.functionBody(), baseUrl))
    }
    get("/downloads/{file}") {
        val file = call.parameters["file"]!!
        if (hosts.tables.all("app_releases").none { it.string("download_url") == "/downloads/$file" }) {
            throw functionError(HttpStatusCode.NotFound, "No such file")
        }
        call.respondText("#!/bin/sh\necho '$file: installer of the local stand-in, nothing was installed'\n", ContentType.Application.OctetStream)
    }
    get("/checkout/{id}") {
        val checkout = hosts.payments.checkout(call.parameters["id"]!!)
            ?: throw functionError(HttpStatusCode.NotFound, "No such checkout session")
        val plan = hosts.payments.plan(checkout.planId)
        val back = if (checkout.cancelUrl.isNotEmpty()) "<p><a href=\"${checkout.cancelUrl}\">Back to the app</a></p>" else ""
        call.respondText(
            "<html><body><h1>Checkout (local stand-in)</h1><p>Plan: ${plan.string("name") ?: checkout.planId}, " +
                "billed ${checkout.billingCycle}.</p><p>No payment provider is available here, so nothing can be paid " +
                "and the plan stays unpaid.</p>$back</body></html>",
            ContentType.Text.Html,
        )
    }
}

/**
 * The newest `app_releases` row for the caller's platform (and architecture, when the row names one)
 * if it is newer than the caller's version; otherwise update_available is false. A download_url on
 * this host ("/downloads/...") is answered as a full address under [base].
 */
fun checkUpdates(tables: Tables, body: JsonObject, base: String): JsonObject {
    val current = body.string("currentVersion") ?: throw functionError(HttpStatusCode.BadRequest, "currentVersion is required")
    val newest = tables.all("app_releases")
        .filter { it.string("platform") == body.string("platform") && it.string("architecture") in setOf(body.string("architecture"), null) }
        .maxWithOrNull { a, b -> compareVersions(a.string("version").orEmpty(), b.string("version").orEmpty()) }
    if (newest == null || compareVersions(newest.string("version").orEmpty(), current) <= 0) return jsonOf("update_available" to false)
    val url = newest.string("download_url")?.let { if (it.startsWith("/")) base + it else it }
    return JsonObject(newest + ("update_available" to JsonPrimitive(true)) + ("download_url" to JsonPrimitive(url)))
}

fun compareVersions(a: String, b: String): Int {
    val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}
