/*
 * Holds the user's account-level settings, with languages as resolved Language objects rather than
 * stored codes.
 */
package com.almefen.flow.core.domain.config.entity

import com.almefen.flow.core.domain.language.model.Language

data class UserConfig(
    val languages: List<Language>,
    val autoDetect: Boolean,
    val smartFormat: Boolean,
    val interactionSounds: Boolean,
    val fastDictation: Boolean,
    val privacyMode: Boolean,
    val onboarded: Boolean,
)
