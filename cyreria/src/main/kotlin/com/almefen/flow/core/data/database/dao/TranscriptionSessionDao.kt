/*
 * Declares the queries over transcription_sessions: a batch upsert, per-user reads sorted by
 * created_at descending (one of them limited to an inclusive time window), and deletes of a single
 * id or of the whole table.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity

@Dao
interface TranscriptionSessionDao {
    /**
     * Rows whose id already exists are updated in place; the others are inserted.
     */
    @Upsert
    suspend fun upsertAll(sessions: List<TranscriptionSessionEntity>)

    /** Newest first. */
    @Query("SELECT * FROM transcription_sessions WHERE user_id = :userId ORDER BY created_at DESC")
    suspend fun getByUserId(userId: String): List<TranscriptionSessionEntity>

    /** Sessions created in [start, end] (epoch milliseconds), newest first. */
    @Query("SELECT * FROM transcription_sessions WHERE user_id = :userId AND created_at BETWEEN :start AND :end ORDER BY created_at DESC")
    suspend fun getByUserIdBetween(userId: String, start: Long, end: Long): List<TranscriptionSessionEntity>

    @Query("DELETE FROM transcription_sessions WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM transcription_sessions")
    suspend fun clearAll()
}
