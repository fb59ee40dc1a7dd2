package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.UserEntity

@Dao
interface UserDao {
    @Upsert
    suspend fun upsert(user: UserEntity)

    /** Returns null when no stored user has this auth id. */
    @Query("SELECT * FROM users WHERE auth_id = :id")
    suspend fun getByAuthId(id: String): UserEntity?

    @Query("DELETE FROM users")
    suspend fun clearAll()
}
