/*
 * Declares suspending storage for transcription sessions: saving one, listing a user's sessions
 * either all or between two string dates, and deleting by id.
 */
package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.TranscriptionSession
import com.almefen.flow.core.domain.values.Result

interface TranscriptionSessionsRepository {
    suspend fun save(transcriptionSession: TranscriptionSession): Result<Unit>
    suspend fun get(userId: String): Result<List<TranscriptionSession>>
    suspend fun get(
        userId: String,
        startDate: String,
        endDate: String
    ): Result<List<TranscriptionSession>>

    suspend fun delete(id: String): Result<Unit>
}
