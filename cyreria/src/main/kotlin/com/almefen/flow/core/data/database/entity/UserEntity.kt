/*
 * Maps one row of the Room "users" table, keyed by id, holding a user's identity and profile
 * fields alongside dictation and speech settings. The Kotlin defaults apply only when the
 * constructor is called. The defaultValue entries on two columns become SQL DEFAULT clauses in the
 * table schema instead.
 */
package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt, updatedAt, autoDetect, interactionSounds, privacyMode, speechToTextProvider and
 * enableSpeakerDiarization have no Kotlin default, so callers must pass them. The diarization
 * default "0" reads back as false because Room stores Boolean as INTEGER.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "auth_id")
    val authId: String,

    @ColumnInfo(name = "email")
    val email: String,

    @ColumnInfo(name = "full_name")
    val fullName: String? = null,

    @ColumnInfo(name = "avatar_url")
    val avatarUrl: String? = null,

    @ColumnInfo(name = "preferred_language")
    val preferredLanguage: String = "en-US",

    @ColumnInfo(name = "voice_commands_enabled")
    val voiceCommandsEnabled: Boolean = true,

    @ColumnInfo(name = "auto_punctuation")
    val autoPunctuation: Boolean = true,

    @ColumnInfo(name = "profanity_filter")
    val profanityFilter: Boolean = false,

    @ColumnInfo(name = "is_active")
    val isActive: Boolean = true,

    @ColumnInfo(name = "onboarding_completed")
    val onboardingCompleted: Boolean = false,

    @ColumnInfo(name = "created_at")
    val createdAt: String,

    @ColumnInfo(name = "updated_at")
    val updatedAt: String,

    @ColumnInfo(name = "languages")
    val languages: String? = null,

    @ColumnInfo(name = "auto_detect")
    val autoDetect: Boolean,

    @ColumnInfo(name = "interaction_sounds")
    val interactionSounds: Boolean,

    @ColumnInfo(name = "privacy_mode")
    val privacyMode: Boolean,

    @ColumnInfo(name = "speech_to_text_provider", defaultValue = "soniox")
    val speechToTextProvider: String,

    @ColumnInfo(name = "enable_speaker_diarization", defaultValue = "0")
    val enableSpeakerDiarization: Boolean,

    @ColumnInfo(name = "translation_target_language")
    val translationTargetLanguage: String? = null
)
