package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.TranscriptionStats
import com.almefen.flow.core.domain.audio.repository.TranscriptionStatsRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.Result
import kotlin.math.roundToLong

/**
 * Adds a finished recording to the user's totals and sends them to the server.
 *
 * The average speed covers all dictated audio: the time already spoken is worked back from the
 * stored words and speed. Time saved is what typing the words at [TYPING_WPM] would have taken,
 * less the time spent speaking (never below zero for one recording).
 */
class UpdateTranscriptionStatsUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val syncTranscriptionStatsUseCase: SyncTranscriptionStatsUseCase,
    private val statsRepository: TranscriptionStatsRepository,
) {
    suspend operator fun invoke(words: Int, durationSeconds: Double): Result<Unit> =
        getUserIdUseCase().flatMap { userId ->
            statsRepository.get(userId).flatMap { stored ->
                val current = stored ?: TranscriptionStats(userId, 0, 0.0, 0L)
                statsRepository.save(current.add(words, durationSeconds))
            }
        }.flatMap { syncTranscriptionStatsUseCase.sync() }

    private fun TranscriptionStats.add(newWords: Int, seconds: Double): TranscriptionStats {
        val spokenBefore = if (wpm > 0) this.words / wpm * SECONDS_IN_MINUTE else 0.0
        val totalWords = this.words + newWords
        val totalSeconds = spokenBefore + seconds
        val typingSeconds = newWords / TYPING_WPM * SECONDS_IN_MINUTE
        return copy(
            words = totalWords,
            wpm = if (totalSeconds > 0) totalWords / totalSeconds * SECONDS_IN_MINUTE else 0.0,
            timeSaved = timeSaved + (typingSeconds - seconds).coerceAtLeast(0.0).roundToLong(),
        )
    }

    companion object {
        /** Average typing speed the saving is measured against. */
        const val TYPING_WPM = 40.0
        private const val SECONDS_IN_MINUTE = 60.0
    }
}
