package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached dictation figures of a user: words per minute, time saved (seconds) and words dictated.
 */
@Entity(tableName = "transcription_stats")
data class TranscriptionStatsEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "wpm")
    val wpm: Double,
    @ColumnInfo(name = "time_saved")
    val timeSaved: Long,
    @ColumnInfo(name = "words")
    val words: Int,
)
