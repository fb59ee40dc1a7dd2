package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.values.Result

/**
 * Recordings kept in the user's online storage.
 */
interface AudioFilesRepository {
    /** Uploads the local file and gives its storage path. */
    suspend fun upload(userId: String, filePath: String, fileName: String): Result<String>

    /** A link to play the stored file at [path]. */
    suspend fun getUrl(userId: String, path: String): Result<String>
}
