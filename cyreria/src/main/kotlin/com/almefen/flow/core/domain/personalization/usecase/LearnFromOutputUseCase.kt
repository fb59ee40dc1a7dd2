/*
 * Keeps a running mean of word counts per user. Each text with words loads the profile, raises
 * sampleCount by one, recomputes averageWords and saves the profile with the current time.
 */
package com.almefen.flow.core.domain.personalization.usecase

import com.almefen.flow.core.domain.audio.usecase.countWords
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.personalization.model.DictationProfile
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.utils.currentTimeMillis
import com.almefen.flow.core.domain.values.Result

/** Adds one text the user kept to their profile; a blank text teaches nothing. */
class LearnFromOutputUseCase(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val personalizationRepository: PersonalizationRepository,
) {
    suspend operator fun invoke(output: String): Result<Unit> {
        val words = countWords(output)
        // A text in which countWords finds nothing returns Success without looking up the user or
        // touching the profile.
        if (words == 0) return Result.Success(Unit)
        return getUserIdUseCase().flatMap { userId ->
            personalizationRepository.getProfile(userId).flatMap { profile ->
                val count = (profile?.sampleCount ?: 0) + 1
                // With no profile, count is 1 and the average is the text's own count. An average
                // of 10.0 over 3 samples plus a 14-word text gives (30 + 14) / 4 = 11.0.
                val average = ((profile?.averageWords ?: 0.0) * (count - 1) + words) / count
                personalizationRepository.saveProfile(DictationProfile(userId, count, average, currentTimeMillis()))
            }
        }
    }
}
