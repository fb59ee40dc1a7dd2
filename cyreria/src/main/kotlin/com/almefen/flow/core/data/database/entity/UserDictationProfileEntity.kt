package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * What the app has learned of a user's writing style, stored as the JSON the style code writes.
 */
@Entity(tableName = "user_dictation_profile")
data class UserDictationProfileEntity(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "profile_json")
    val profileJson: String,
    @ColumnInfo(name = "updated_at")
    val updatedAt: String,
)
