package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached copy of a language the speech-to-text services offer, keyed by its code ("en", "de", ...).
 */
@Entity(tableName = "languages")
data class LanguageEntity(
    @PrimaryKey
    @ColumnInfo(name = "code")
    val code: String,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "flag")
    val flag: String,
    @ColumnInfo(name = "active")
    val active: Boolean,
)
