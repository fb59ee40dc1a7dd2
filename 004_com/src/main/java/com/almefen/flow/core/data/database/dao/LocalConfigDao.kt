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
     * Returns null when the table is empty. Without ORDER BY, any one of several rows may come
     * back.
     */
    @Query("SELECT * FROM local_config LIMIT 1")
    suspend fun getConfig(): LocalConfigEntity?

    @Query("DELETE FROM local_config")
    suspend fun clearAll()
}
