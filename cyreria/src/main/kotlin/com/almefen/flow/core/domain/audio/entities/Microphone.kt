package com.almefen.flow.core.domain.audio.entities

/**
 * An audio input device; [audioFormat] is null when the device offers no format the program can
 * record in.
 */
data class Microphone(
    val id: String,
    val name: String,
    val description: String? = null,
    val isDefault: Boolean = false,
    val audioFormat: AudioFormat? = null,
)
