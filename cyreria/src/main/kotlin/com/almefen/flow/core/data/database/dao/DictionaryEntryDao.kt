/*
 * Declares Room access to dictionary entries: batch upsert, per-user reads as a one-off list or an
 * updating flow, lookup and deletion by id, and wiping the table.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.DictionaryEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DictionaryEntryDao {
    @Upsert
    suspend fun upsert(entries: List<DictionaryEntryEntity>)

    /**
     * Both per-user queries sort by term ignoring case, so "apple", "Banana", "cherry" come out in
     * that order instead of "Banana" first.
     */
    @Query("SELECT * FROM dictionary_entries WHERE user_id = :userId ORDER BY term COLLATE NOCASE")
    suspend fun getByUserId(userId: String): List<DictionaryEntryEntity>

    @Query("SELECT * FROM dictionary_entries WHERE user_id = :userId ORDER BY term COLLATE NOCASE")
    fun observeByUserId(userId: String): Flow<List<DictionaryEntryEntity>>

    @Query("SELECT * FROM dictionary_entries WHERE id = :id")
    suspend fun getById(id: String): DictionaryEntryEntity?

    @Query("DELETE FROM dictionary_entries WHERE id = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM dictionary_entries")
    suspend fun clearAll()
}
