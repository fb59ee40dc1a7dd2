/*
 * Declares Room access to cached languages: batch upsert, reading all rows sorted by name, and
 * deleting every row.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.LanguageEntity

@Dao
interface LanguageDao {
    @Upsert
    suspend fun upsertAll(languages: List<LanguageEntity>)

    @Query("SELECT * FROM languages ORDER BY name")
    suspend fun getAll(): List<LanguageEntity>

    @Query("DELETE FROM languages")
    suspend fun clearAll()
}
