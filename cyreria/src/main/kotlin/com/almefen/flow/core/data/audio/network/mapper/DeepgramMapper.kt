package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.DeepgramResponse
import com.almefen.flow.core.data.audio.network.dto.DeepgramTranscriptionFrame
import com.almefen.flow.core.domain.audio.entities.FullTranscription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame

/**
 * A streaming message as a frame; messages without a channel (metadata, utterance events) give an
 * empty transcript, which the manager skips.
 */
fun DeepgramTranscriptionFrame.toCommonFrame(): TranscriptionFrame {
    val alternative = channel?.alternatives?.firstOrNull()
    return TranscriptionFrame(
        transcript = alternative?.transcript.orEmpty(),
        isFinal = isFinal ?: false,
        speechFinal = speechFinal ?: false,
        startTime = start ?: 0.0,
        duration = duration ?: 0.0,
        confidence = alternative?.confidence ?: 0.0,
        speaker = alternative?.words?.firstOrNull()?.speaker,
    )
}

/** The first alternative of the first channel; no channel gives an empty transcription. */
fun DeepgramResponse.toFullTranscription(): FullTranscription {
    val alternative = results.channels.firstOrNull()?.alternatives?.firstOrNull()
    return FullTranscription(
        transcript = alternative?.transcript.orEmpty(),
        confidence = alternative?.confidence ?: 0.0,
        duration = metadata.duration,
        wordsCount = alternative?.words?.size ?: 0,
    )
}
