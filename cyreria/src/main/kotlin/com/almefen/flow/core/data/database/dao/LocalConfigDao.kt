/*
 * Declares access to each user's stored local settings: upsert one row keyed by user id, read it
 * back, or delete every row, with Room supplying the implementation in LocalConfigDao_Impl.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.almefen.flow.core.data.database.entity.LocalConfigEntity

@Dao
interface LocalConfigDao {
    @Upsert
    suspend fun upsert(config: LocalConfigEntity)

    /**
     * Returns null when the user has no stored row.
     */
    @Query("SELECT * FROM local_config WHERE user_id = :userId LIMIT 1")
    suspend fun getConfig(userId: String): LocalConfigEntity?

    @Query("DELETE FROM local_config")
    suspend fun clearAll()
}
