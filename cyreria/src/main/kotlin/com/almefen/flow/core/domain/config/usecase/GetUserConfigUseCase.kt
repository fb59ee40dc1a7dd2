/*
 * Builds a UserConfig by fetching the user and then every language, and turning the user's stored
 * codes into Language objects. If either fetch fails, that failure is returned at once and the
 * language fetch is skipped after a user failure.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.values.Result

class GetUserConfigUseCase(
    private val getUserUseCase: GetUserUseCase,
    private val languageRepository: LanguageRepository
) {
    suspend operator fun invoke(): Result<UserConfig> {
        val user = when (val result = getUserUseCase()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }

        val languages = when (val getAllResult = languageRepository.getAll()) {
            is Result.Success -> getAllResult.data
            is Result.Failure -> return getAllResult
        }

        // Languages keep the repository's order, not the user's: codes [fr, en] against a
        // repository list [en, de, fr] give [en, fr], and codes with no matching Language are
        // dropped. The translation target is null when its code matches no Language.
        val userConfig = UserConfig(
            languages = languages.filter { user.languages.contains(it.code) },
            autoDetect = user.autoDetect,
            interactionSounds = user.interactionSounds,
            privacyMode = user.privacyMode,
            onboarded = user.onboardingCompleted,
            speechToTextProvider = user.speechToTextProvider,
            enableSpeakerDiarization = user.enableSpeakerDiarization,
            translationTargetLanguage = languages.find { it.code == user.translationTargetLanguage }
        )

        return Result.Success(userConfig)
    }
}
