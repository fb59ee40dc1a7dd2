/*
 * Maps the Room table users: one row per user keyed by the String id, with profile fields,
 * dictation preferences as Booleans, and timestamps and the languages list stored as plain
 * strings. Column names are spelled out in snake_case, so renaming a property leaves the schema
 * unchanged.
 */
package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Callers must supply id, authId, email, createdAt, updatedAt and the five flags from autoDetect
 * to privacyMode; the rest default, with preferredLanguage set to en-US and voiceCommandsEnabled,
 * autoPunctuation and isActive set to true.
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
    
    @ColumnInfo(name = "smart_format")
    val smartFormat: Boolean,
    
    @ColumnInfo(name = "interaction_sounds")
    val interactionSounds: Boolean,
    
    @ColumnInfo(name = "fast_dictation")
    val fastDictation: Boolean,
    
    @ColumnInfo(name = "privacy_mode")
    val privacyMode: Boolean
)
