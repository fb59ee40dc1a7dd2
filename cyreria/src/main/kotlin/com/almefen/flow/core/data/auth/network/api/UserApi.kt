package com.almefen.flow.core.data.auth.network.api

import com.almefen.flow.core.data.auth.network.dto.UserDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

interface UserApi {
    /** The profile row of the account [authId], or null when there is none. */
    suspend fun get(authId: String): UserDto?
    suspend fun upsert(user: UserDto)
    /** Deletes the signed-in user's rows of `transcription_sessions`. */
    suspend fun clearHistory()
}

/** The `users` table (keyed by id, looked up by auth_id). */
class DefaultUserApi(private val supabase: SupabaseClient) : UserApi {
    override suspend fun get(authId: String): UserDto? =
        supabase.from("users")
            .select(columns = Columns.ALL) { filter { UserDto::authId eq authId } }
            .decodeSingleOrNull()

    override suspend fun upsert(user: UserDto) {
        supabase.from("users").upsert(user)
    }

    override suspend fun clearHistory() {
        val authId = supabase.auth.currentUserOrNull()?.id ?: error("User not authenticated")
        // Sessions are saved under the profile id (users.id), not the sign-in account id.
        val userId = get(authId)?.id ?: error("No profile for this account")
        supabase.from("transcription_sessions").delete { filter { eq("user_id", userId) } }
    }
}
