package com.almefen.flow.core.domain.releasenotes.repository

import com.almefen.flow.core.domain.values.Result

/** What is new in one version of the program. */
data class ReleaseNotes(
    val version: String,
    val notes: String,
)

interface ReleaseNotesRepository {
    /** The notes of [version] for [platform] (e.g. "macos"), or null when there are none. */
    suspend fun getReleaseNotes(version: String, platform: String): Result<ReleaseNotes?>
}
