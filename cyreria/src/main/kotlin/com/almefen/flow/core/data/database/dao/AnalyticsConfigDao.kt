/*
 * Declares the Room access for analytics settings: a write that inserts or replaces a row, and a
 * read of the row whose key is 0.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.AnalyticsConfigEntity

@Dao
interface AnalyticsConfigDao {
    @Upsert
    suspend fun upsert(config: AnalyticsConfigEntity)

    /** Returns null until a choice has been stored. */
    @Query("SELECT * FROM analytics_config WHERE `key` = 0")
    suspend fun get(): AnalyticsConfigEntity?
}
