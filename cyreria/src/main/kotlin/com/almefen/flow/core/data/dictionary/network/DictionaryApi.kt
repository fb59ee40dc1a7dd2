/*
 * Describes the server side of the user dictionary. The DTO mirrors one table row; the repository
 * converts it to and from the local entity. Each of the three interface calls maps to one
 * PostgREST request on the same table: a select filtered by user, an upsert of a batch, and a
 * delete by id.
 */
package com.almefen.flow.core.data.dictionary.network

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the `dictionary_entries` table; times are epoch milliseconds. */
@Serializable
data class DictionaryEntryDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    val term: String,
    val replacement: String? = null,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("created_at") val createdAt: Long,
    @SerialName("updated_at") val updatedAt: Long,
)

/**
 * The remote half of the dictionary. DefaultDictionaryRepository calls delete straight away and
 * uses the other two calls only during sync.
 */
interface DictionaryApi {
    suspend fun getByUserId(userId: String): List<DictionaryEntryDto>
    suspend fun upsert(entries: List<DictionaryEntryDto>)
    suspend fun delete(id: String)
}

/**
 * All three calls go through supabaseClient.from on TABLE. Any network or server error is thrown
 * to the caller, which wraps it in runSafely.
 */
class SupabaseDictionaryApi(private val supabaseClient: SupabaseClient) : DictionaryApi {
    override suspend fun getByUserId(userId: String): List<DictionaryEntryDto> =
        supabaseClient.from(TABLE).select { filter { DictionaryEntryDto::userId eq userId } }.decodeList()

    /**
     * An empty batch returns without a request, so sync can pass its list through unchecked.
     */
    override suspend fun upsert(entries: List<DictionaryEntryDto>) {
        if (entries.isNotEmpty()) supabaseClient.from(TABLE).upsert(entries)
    }

    override suspend fun delete(id: String) {
        supabaseClient.from(TABLE).delete { filter { DictionaryEntryDto::id eq id } }
    }

    private companion object {
        const val TABLE = "dictionary_entries"
    }
}
