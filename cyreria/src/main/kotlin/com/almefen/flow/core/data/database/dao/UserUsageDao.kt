/*
 * Declares Room access to user_usage keyed by user id, with a one-shot read, an observed read, an
 * upsert and a full wipe.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import com.almefen.flow.core.data.database.entity.UserUsageEntity

@Dao
interface UserUsageDao {
    /**
     * Inserts the row, or updates it when its key already exists.
     */
    @Upsert
    suspend fun upsert(entity: UserUsageEntity)

    @Query("SELECT * FROM user_usage WHERE user_id = :userId")
    suspend fun getByUserId(userId: String): UserUsageEntity?

    @Query("SELECT * FROM user_usage WHERE user_id = :userId")
    fun observeByUserId(userId: String): Flow<UserUsageEntity?>

    @Query("DELETE FROM user_usage")
    suspend fun clearAll()
}
