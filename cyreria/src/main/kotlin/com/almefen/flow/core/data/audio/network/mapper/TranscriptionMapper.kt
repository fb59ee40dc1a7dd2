/*
 * Turns two kinds of transcription response into the one Transcription model. A full result is
 * always treated as final. A streaming frame may lack any of its fields, and each missing field
 * gets a neutral default.
 */
package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.TranscriptionDto
import com.almefen.flow.core.data.audio.network.dto.TranscriptionFrameDto
import com.almefen.flow.core.domain.audio.entities.Transcription

fun TranscriptionDto.toDomain(): Transcription {
    // Uses only the first alternative of the first channel, and first() throws if either list is
    // empty.
    val alternative = this.results.channels.first().alternatives.first()
    // A whole-file result has no offset, so start is fixed at 0.0, isFinal at true and speechFinal
    // at false.
    return Transcription(
        duration = metadata.duration,
        start = 0.0,
        transcript = alternative.transcript,
        confidence = alternative.confidence,
        wordsCount = alternative.words.size,
        isFinal = true,
        speechFinal = false,
    )
}

fun TranscriptionFrameDto.toDomain(): Transcription {
    // The safe calls let a frame without a channel produce an empty transcript with zero
    // confidence and zero words.
    val channelAlternative = this.channel?.alternatives?.first()
    return Transcription(
        duration = this.duration ?: 0.0,
        start = this.start ?: 0.0,
        transcript = channelAlternative?.transcript ?: "",
        confidence = channelAlternative?.confidence ?: 0.0,
        wordsCount = channelAlternative?.words?.size ?: 0,
        isFinal = this.isFinal ?: false,
        speechFinal = this.speechFinal ?: false,
    )
}
