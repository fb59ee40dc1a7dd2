/*
 * Builds a UserConfig by loading the current user, then turning that user's stored language codes
 * into Language objects through the repository. Each step returns its Failure at once, so the
 * language lookup runs only after the user loads, and a config is built only when both succeed.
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

        val languages = when (val result = languageRepository.getByCodes(user.languages)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }

        // The user's onboardingCompleted flag becomes the config's onboarded field.
        return Result.Success(
            UserConfig(
                languages,
                user.autoDetect,
                user.smartFormat,
                user.interactionSounds,
                user.fastDictation,
                user.privacyMode,
                user.onboardingCompleted
            )
        )
    }
}
