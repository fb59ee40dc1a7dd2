package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per signed-in user (the empty id when nobody is signed in). The boolean columns carry
 * SQL default 0, so a row that omits them reads as false.
 */
@Entity(tableName = "local_config")
data class LocalConfigEntity(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    val userId: String,
    @ColumnInfo(name = "selected_mic")
    val selectedMic: String? = null,
    @ColumnInfo(name = "theme")
    val theme: String? = null,
    @ColumnInfo(name = "toggleHotkeys")
    val toggleHotkeys: String? = null,
    @ColumnInfo(name = "holdHotkeys")
    val holdHotkeys: String? = null,
    @ColumnInfo(name = "skippedVersion")
    val skippedVersion: String? = null,
    @ColumnInfo(name = "enable_translation", defaultValue = "0")
    val enableTranslation: Boolean,
    @ColumnInfo(name = "ai_enhancement", defaultValue = "0")
    val aiEnhancement: Boolean,
    @ColumnInfo(name = "smart_format", defaultValue = "0")
    val smartFormat: Boolean,
    @ColumnInfo(name = "keyterms", defaultValue = "")
    val keyterms: String,
    @ColumnInfo(name = "bubble_enabled", defaultValue = "0")
    val bubbleEnabled: Boolean,
    @ColumnInfo(name = "onboarded", defaultValue = "0")
    val onboarded: Boolean,
    @ColumnInfo(name = "live_transcription", defaultValue = "0")
    val liveTranscription: Boolean,
    @ColumnInfo(name = "seen_release_notes")
    val seenReleaseNotes: String? = null,
)
