/*
 * Checks that CombineTranscriptionUseCase merges frames into one Transcription, and that it fails
 * with ProcessingError.EmptyTranscription when only blanks were heard.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result
import kotlin.test.Test
import kotlin.test.assertEquals

class CombineTranscriptionUseCaseTest {
    private val combine = CombineTranscriptionUseCase()

    @Test
    fun `segments join in order into one transcription spanning them`() {
        val segments = listOf(
            TranscriptionFrame(" Hello there. ", true, true, startTime = 1.0, duration = 2.0, confidence = 0.5),
            TranscriptionFrame("", true, true, startTime = 3.0, duration = 0.5, confidence = 0.1),
            TranscriptionFrame("How are you?", true, true, startTime = 4.0, duration = 1.5, confidence = 0.75,
                translation = TranscriptionFrame.Translation("Wie geht es?", "de")),
        )

        // Start 1.0 is the first frame's start, and duration 4.5 runs to the last frame's end (4.0
        // + 1.5 = 5.5). Confidence 0.625 is the mean of 0.5 and 0.75; the empty frame's 0.1 is
        // left out, since with it the mean would be 0.45. Texts are trimmed and joined by one
        // space, giving 5 words, and the translation comes from the frame that has one.
        val expected = Transcription(
            duration = 4.5, start = 1.0, transcript = "Hello there. How are you?", confidence = 0.625,
            wordsCount = 5, isFinal = true, speechFinal = true, translation = "Wie geht es?",
        )
        assertEquals(Result.Success(expected), combine(segments))
    }

    @Test
    fun `nothing spoken is an empty transcription`() {
        assertEquals(
            Result.Failure(ProcessingError.EmptyTranscription),
            combine(listOf(TranscriptionFrame("  ", true, true))),
        )
    }
}
