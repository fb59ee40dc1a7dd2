package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

interface TranscriptionStatsRepository {
    /** The copy on this machine, or null when there is none. */
    suspend fun get(userId: String): Result<TranscriptionStats?>

    /** The copy on this machine, again after every change; null while there is none. */
    fun observe(userId: String): Flow<TranscriptionStats?>

    /** Saves on this machine. */
    suspend fun save(stats: TranscriptionStats): Result<Unit>

    /** The server's copy, or null when there is none. */
    suspend fun fetch(userId: String): Result<TranscriptionStats?>

    /** Sends the copy on this machine to the server. */
    suspend fun upload(stats: TranscriptionStats): Result<Unit>
}
