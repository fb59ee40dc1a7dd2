/*
 * Reads and writes the referral tables through Supabase's PostgREST client, and calls the function
 * that applies a code. Lookups by code or user select whole rows and decode them, then reduce the
 * result to the first code or to whether any row matched. getHistory and recordSkip instead
 * resolve the signed-in user's profile id through currentUserId. They need a live session and a
 * matching users row, or they throw before their own query runs.
 */
package com.almefen.flow.core.data.referral.network.api

import com.almefen.flow.core.data.referral.network.dto.ReferralCodeDto
import com.almefen.flow.core.data.referral.network.dto.ReferralDto
import com.almefen.flow.core.data.referral.network.dto.ReferralSkipDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The referral tables (`referral_codes`, `referrals`, `referral_skips`) and the server function
 * `apply-referral-code`, which records the referral and grants the reward words.
 */
class ReferralApi(private val supabase: SupabaseClient) {
    /**
     * Returns the code of the first matching row, or null when the user has none; with several
     * rows, the query sets no order to decide which comes first.
     */
    suspend fun getCode(userId: String): String? =
        supabase.from("referral_codes").select(Columns.ALL) { filter { ReferralCodeDto::userId eq userId } }
            .decodeList<ReferralCodeDto>().firstOrNull()?.code

    /**
     * A plain insert, not an upsert, so it never replaces a code the user already has.
     */
    suspend fun createCode(userId: String, code: String) {
        supabase.from("referral_codes").insert(ReferralCodeDto(userId = userId, code = code))
    }

    /**
     * True when at least one row holds exactly this code; the match is a column equality, with no
     * trimming or case folding done here.
     */
    suspend fun codeExists(code: String): Boolean =
        supabase.from("referral_codes").select(Columns.ALL) { filter { ReferralCodeDto::code eq code } }
            .decodeList<ReferralCodeDto>().isNotEmpty()

    /**
     * Only the code is sent in the body; the repository turns a 4xx refusal from this call into an
     * invalid-code result.
     */
    suspend fun applyCode(code: String) {
        supabase.functions.invoke("apply-referral-code", buildJsonObject { put("code", code) })
    }

    /** Referrals made with the signed-in user's code, newest first. */
    suspend fun getHistory(): List<ReferralDto> =
        supabase.from("referrals").select(Columns.ALL) {
            // currentUserId runs an extra query before this select and throws when nobody is
            // signed in.
            filter { ReferralDto::referrerId eq currentUserId() }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    /**
     * True when any referral row names this user as the referred one, whoever the referrer was.
     */
    suspend fun wasReferred(userId: String): Boolean =
        supabase.from("referrals").select(Columns.ALL) { filter { ReferralDto::referredUserId eq userId } }
            .decodeList<ReferralDto>().isNotEmpty()

    suspend fun hasSkipped(userId: String): Boolean =
        supabase.from("referral_skips").select(Columns.ALL) { filter { ReferralSkipDto::userId eq userId } }
            .decodeList<ReferralSkipDto>().isNotEmpty()

    /**
     * Upserting on user_id keeps one skip row per user, so skipping a second time does not fail on
     * a duplicate.
     */
    suspend fun recordSkip() {
        supabase.from("referral_skips").upsert(ReferralSkipDto(currentUserId())) { onConflict = "user_id" }
    }

    /** The signed-in user's profile id (`users.id`), by which the referral tables name users. */
    private suspend fun currentUserId(): String {
        // Throws IllegalStateException when no session exists, before any query is sent.
        val authId = supabase.auth.currentUserOrNull()?.id ?: error("User not authenticated")
        // Looks the profile up by auth_id and reads id as text from the first row; a missing row
        // or a missing id throws.
        return supabase.from("users").select(Columns.list("id", "auth_id")) { filter { eq("auth_id", authId) } }
            .decodeList<JsonObject>().firstOrNull()?.get("id")?.jsonPrimitive?.content ?: error("No profile for this account")
    }
}
