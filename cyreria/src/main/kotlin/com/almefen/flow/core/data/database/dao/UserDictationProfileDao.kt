/*
 * Declares access to user_dictation_profile keyed by user_id: an upsert of a profile, a lookup
 * that returns null when none is stored, and deletes for one user or for all users.
 */
package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.UserDictationProfileEntity

@Dao
interface UserDictationProfileDao {
    @Upsert
    suspend fun upsert(profile: UserDictationProfileEntity)

    @Query("SELECT * FROM user_dictation_profile WHERE user_id = :userId")
    suspend fun getByUserId(userId: String): UserDictationProfileEntity?

    @Query("DELETE FROM user_dictation_profile WHERE user_id = :userId")
    suspend fun deleteByUserId(userId: String)

    @Query("DELETE FROM user_dictation_profile")
    suspend fun clearAll()
}
