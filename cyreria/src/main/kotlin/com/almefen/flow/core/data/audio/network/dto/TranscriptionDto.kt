/*
 * Top-level transcription response, pairing metadata with per-channel results.
 */
package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails when either key is absent.
 */
@Serializable
data class TranscriptionDto(
    val metadata: Metadata,
    val results: Results
)
