/*
 * Declares access to per-user dictation figures in transcription_stats: an upsert, a one-shot read
 * and a Flow of the same query (both reads give null when the user has no row), plus a full clear.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import com.almefen.flow.core.data.database.entity.TranscriptionStatsEntity

@Dao
interface TranscriptionStatsDao {
    @Upsert
    suspend fun upsert(stats: TranscriptionStatsEntity)

    @Query("SELECT * FROM transcription_stats WHERE user_id = :userId LIMIT 1")
    suspend fun getByUserId(userId: String): TranscriptionStatsEntity?

    @Query("SELECT * FROM transcription_stats WHERE user_id = :userId LIMIT 1")
    fun observeByUserId(userId: String): Flow<TranscriptionStatsEntity?>

    @Query("DELETE FROM transcription_stats")
    suspend fun clearAll()
}
