/*
 * Declares the remote storage contracts for prompt templates, transcription sessions, per-user
 * stats and word usage, and implements three of them over Supabase's Postgrest tables. Each method
 * is one query through the shared client: reads select every column, filter by a user id, id or
 * flag, and decode the rows into DTOs. Writes upsert whole DTOs, so the row's key decides whether
 * a call inserts or updates. No state is kept between calls beyond the client itself.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.audio.network.dto.PromptTemplateDto
import com.almefen.flow.core.data.audio.network.dto.TranscriptionSessionDto
import com.almefen.flow.core.data.audio.network.dto.TranscriptionStatsDto
import com.almefen.flow.core.data.auth.network.dto.UserUsageDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

interface PromptTemplatesApi {
    /** The active templates of all contexts. */
    suspend fun getActive(): List<PromptTemplateDto>
}

interface TranscriptionSessionsApi {
    suspend fun save(session: TranscriptionSessionDto)
    suspend fun get(userId: String): List<TranscriptionSessionDto>
    /** Sessions created between the two ISO-8601 instants, both included. */
    suspend fun get(userId: String, startDate: String, endDate: String): List<TranscriptionSessionDto>
    suspend fun delete(id: String)
}

interface TranscriptionStatsApi {
    suspend fun get(userId: String): TranscriptionStatsDto?
    suspend fun upsert(stats: TranscriptionStatsDto)
}

interface WordUsageApi {
    suspend fun getUsage(userId: String): UserUsageDto?
    suspend fun update(userId: String, words: Int)
}

/** Reads the `prompt_templates` table. */
class SupabasePromptTemplatesApi(private val supabaseClient: SupabaseClient) : PromptTemplatesApi {
    /**
     * Only rows whose is_active is true come back; if none are active, the result is an empty list
     * rather than an error.
     */
    override suspend fun getActive(): List<PromptTemplateDto> =
        supabaseClient.from("prompt_templates")
            .select(columns = Columns.ALL) { filter { PromptTemplateDto::isActive eq true } }
            .decodeList()
}

/** Reads and writes the `transcription_sessions` table, newest first. */
class SupabaseTranscriptionSessionsApi(private val supabaseClient: SupabaseClient) : TranscriptionSessionsApi {
    override suspend fun save(session: TranscriptionSessionDto) {
        // Upsert with no conflict column uses the primary key, so saving a session with an
        // existing id replaces that row instead of adding a second one.
        supabaseClient.from(TABLE).upsert(session)
    }

    override suspend fun get(userId: String): List<TranscriptionSessionDto> =
        supabaseClient.from(TABLE).select(columns = Columns.ALL) {
            filter { TranscriptionSessionDto::userId eq userId }
            // The same ordering is used in both reads, so callers can take the first element as
            // the latest session.
            order("created_at", Order.DESCENDING)
        }.decodeList()

    override suspend fun get(userId: String, startDate: String, endDate: String): List<TranscriptionSessionDto> =
        supabaseClient.from(TABLE).select(columns = Columns.ALL) {
            // The three conditions are combined with AND, so a row must belong to the user and
            // fall inside the range.
            filter {
                TranscriptionSessionDto::userId eq userId
                // Both bounds are inclusive because they use gte and lte; a session created
                // exactly at startDate or endDate is returned.
                TranscriptionSessionDto::createdAt gte startDate
                TranscriptionSessionDto::createdAt lte endDate
            }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    override suspend fun delete(id: String) {
        // Only the row with that id is removed; an id that matches no row deletes nothing and does
        // not fail here.
        supabaseClient.from(TABLE).delete { filter { TranscriptionSessionDto::id eq id } }
    }

    private companion object {
        /**
         * One table name is shared by all four queries, so reads and writes cannot drift apart.
         */
        const val TABLE = "transcription_sessions"
    }
}

/** Reads and writes the user's row of the `transcription_stats` table. */
class SupabaseTranscriptionStatsApi(private val supabaseClient: SupabaseClient) : TranscriptionStatsApi {
    /**
     * A user with no stats row yet gets null, not an empty DTO.
     */
    override suspend fun get(userId: String): TranscriptionStatsDto? =
        supabaseClient.from("transcription_stats")
            .select(columns = Columns.ALL) { filter { TranscriptionStatsDto::userId eq userId } }
            .decodeSingleOrNull()

    override suspend fun upsert(stats: TranscriptionStatsDto) {
        // Conflict on user_id keeps one row per user: the first upsert inserts it, and later ones
        // overwrite words, wpm and time saved.
        supabaseClient.from("transcription_stats").upsert(stats) { onConflict = "user_id" }
    }
}
