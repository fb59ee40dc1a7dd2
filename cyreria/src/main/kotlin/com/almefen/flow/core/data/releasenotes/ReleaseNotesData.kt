/*
 * Fetches the notes of one release for a given version and platform from Supabase and serves them
 * through the domain ReleaseNotesRepository, which the module below binds for Koin. The query
 * reads two columns into ReleaseNotesDto and maps a row to ReleaseNotes only when its notes are
 * present.
 */
package com.almefen.flow.core.data.releasenotes

import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotes
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

/** The columns read from an `app_releases` row (the table the update check reads too). */
@Serializable
internal data class ReleaseNotesDto(
    val version: String,
    @SerialName("release_notes") val releaseNotes: String? = null,
)

/** Reads the notes of a release from the `app_releases` table. */
class SupabaseReleaseNotesRepository(private val supabaseClient: SupabaseClient) : ReleaseNotesRepository {
    override suspend fun getReleaseNotes(version: String, platform: String): Result<ReleaseNotes?> = runSafely {
        // Both filters must match. limit(1) returns at most one row, and a missing row or null
        // notes give a null result rather than a failure.
        supabaseClient.from("app_releases").select(Columns.list("version", "release_notes")) {
            filter {
                eq("version", version)
                eq("platform", platform)
            }
            limit(1)
        }.decodeList<ReleaseNotesDto>().firstOrNull()?.let { row -> row.releaseNotes?.let { ReleaseNotes(row.version, it) } }
    }
}

@Module
class ReleaseNotesDataModule {
    @Factory
    fun releaseNotesRepository(supabaseClient: SupabaseClient): ReleaseNotesRepository = SupabaseReleaseNotesRepository(supabaseClient)
}
