/*
 * Joins a recording's final segments into one Transcription; blank ones are dropped and timing,
 * confidence and word count come from the rest.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result

/**
 * Joins the final segments of a recording into one transcription, in the order they came.
 */
class CombineTranscriptionUseCase {
    operator fun invoke(segments: List<TranscriptionFrame>): Result<Transcription> {
        val spoken = segments.filter { it.transcript.isNotBlank() }
        if (spoken.isEmpty()) return Result.Failure(ProcessingError.EmptyTranscription)

        val transcript = spoken.joinToString(" ") { it.transcript.trim() }
        // Segments without a translation are skipped; if none has one, translation stays null
        // rather than an empty string.
        val translations = spoken.mapNotNull { it.translation?.text?.trim()?.takeIf(String::isNotEmpty) }
        val start = spoken.first().startTime
        // The span runs from the first segment's start to the latest end: segments at 1.0 s for
        // 2.0 s and 4.0 s for 1.5 s give start 1.0, end 5.5, duration 4.5.
        val end = spoken.maxOf { it.startTime + it.duration }

        return Result.Success(
            Transcription(
                duration = end - start,
                start = start,
                transcript = transcript,
                confidence = spoken.map { it.confidence }.average(),
                wordsCount = countWords(transcript),
                isFinal = true,
                speechFinal = true,
                translation = translations.takeIf { it.isNotEmpty() }?.joinToString(" "),
            )
        )
    }
}
