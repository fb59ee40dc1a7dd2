package com.almefen.flow.core.domain.audio.entities

/**
 * Configuration for audio processing pipeline
 */
data class AudioProcessingConfig(
    val isEnhancementEnabled: Boolean = false,
    val isCommandDetectionEnabled: Boolean = false,
    val enableUpload: Boolean = false,
    val enableSessionSaving: Boolean = true,
    val continueOnError: Boolean = true
)
