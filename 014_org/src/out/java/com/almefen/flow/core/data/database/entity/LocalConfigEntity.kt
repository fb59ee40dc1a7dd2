/*
 * Maps the Room table local_config, keyed by an Int, whose other columns hold the selected
 * microphone, theme, toggle and hold hotkeys and a skipped version as nullable strings.
 */
package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With every parameter defaulted, LocalConfigEntity() gives key 0 and all settings null.
 */
@Entity(tableName = "local_config")
data class LocalConfigEntity(
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: Int = 0,

    @ColumnInfo(name = "selected_mic")
    val selectedMic: String? = null,

    @ColumnInfo(name = "theme")
    val theme: String? = null,

    @ColumnInfo(name = "toggleHotkeys")
    val toggleHotkeys: String? = null,

    @ColumnInfo(name = "holdHotkeys")
    val holdHotkeys: String? = null,

    @ColumnInfo(name = "skippedVersion")
    val skippedVersion: String? = null
)
