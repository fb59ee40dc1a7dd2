package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved meeting; everything but the keys is kept as the JSON of MeetingNoteRecord. */
@Entity(tableName = "meeting_notes")
data class MeetingNoteEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "note_json")
    val noteJson: String,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
)
