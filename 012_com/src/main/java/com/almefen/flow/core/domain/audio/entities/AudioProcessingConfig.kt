package com.almefen.flow.core.domain.audio.entities

/**
 * Configuration for audio processing pipeline
 */
data class AudioProcessingConfig(
    val enableEnhancement: Boolean = false,
    val enableUpload: Boolean = false,
    val enableSessionSaving: Boolean = true,
    val continueOnError: Boolean = true
)
