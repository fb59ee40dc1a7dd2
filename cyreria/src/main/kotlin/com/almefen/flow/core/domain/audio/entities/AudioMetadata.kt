package com.almefen.flow.core.domain.audio.entities

/** The audio file written for a recording; [size] in bytes. */
data class AudioMetadata(
    val name: String,
    val path: String,
    val size: Long,
)
