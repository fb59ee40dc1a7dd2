/*
 * Declares Room access to meeting notes: single upsert, a per-user list with the highest
 * created_at first, lookup and deletion by id, and wiping the table.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.MeetingNoteEntity

@Dao
interface MeetingNoteDao {
    @Upsert
    suspend fun upsert(note: MeetingNoteEntity)

    @Query("SELECT * FROM meeting_notes WHERE user_id = :userId ORDER BY created_at DESC")
    suspend fun getByUserId(userId: String): List<MeetingNoteEntity>

    /**
     * Returns null when no note has that id.
     */
    @Query("SELECT * FROM meeting_notes WHERE id = :id")
    suspend fun getById(id: String): MeetingNoteEntity?

    @Query("DELETE FROM meeting_notes WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM meeting_notes")
    suspend fun clearAll()
}
