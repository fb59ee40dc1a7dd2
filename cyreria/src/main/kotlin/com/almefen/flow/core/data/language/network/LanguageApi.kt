/*
 * Fetches the language list from the server's languages table and decodes each row into
 * LanguageDto. A missing flag decodes as an empty string and a missing active flag as true.
 */
package com.almefen.flow.core.data.language.network

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.Serializable

/** A row of the `languages` table. */
@Serializable
data class LanguageDto(
    val code: String,
    val name: String,
    val flag: String = "",
    val active: Boolean = true,
)

interface LanguageApi {
    /** The languages the server offers, active ones only. */
    suspend fun getLanguages(): List<LanguageDto>
}

class SupabaseLanguageApi(private val supabaseClient: SupabaseClient) : LanguageApi {
    /**
     * The filter runs on the server, so every returned row has active set to true.
     */
    override suspend fun getLanguages(): List<LanguageDto> =
        supabaseClient.from("languages")
            .select(Columns.ALL) { filter { LanguageDto::active eq true } }
            .decodeList()
}
