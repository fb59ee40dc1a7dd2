/*
 * Reads and records a user's word usage through Supabase: reads query the user_word_usage table
 * directly, while writes go through the update-word-usage edge function with a JSON body.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.auth.network.dto.UserUsageDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DefaultWordUsageApi(
    private val supabaseClient: SupabaseClient
) : WordUsageApi {

    override suspend fun getUsage(userId: String): UserUsageDto? {
        return supabaseClient.from("user_word_usage")
            .select(columns = Columns.ALL) {
                // Filters on the column mapped from UserUsageDto.userId, and a user with no row
                // yields null rather than an error.
                filter { UserUsageDto::userId eq userId }
            }
            .decodeSingleOrNull<UserUsageDto>()
    }

    override suspend fun update(userId: String, words: Int) {
        supabaseClient.functions.invoke(
            function = "update-word-usage",
            body = buildJsonObject {
                // The body carries words and user_id keys, and the count is passed through
                // unchanged.
                put("words", words)
                put("user_id", userId)
            },
            headers = Headers.build {
                append(HttpHeaders.ContentType, "application/json")
            }
        )
    }
}
