/*
 * Saves a UserConfig by loading the current user and storing a copy with the config's values
 * written over chosen fields. If the user fails to load, that Failure is returned and nothing is
 * saved; otherwise the repository's own save Result is passed back unchanged.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.values.Result

class SaveUserConfigUseCase(
    private val getUserUseCase: GetUserUseCase, private val userRepository: UserRepository
) {
    suspend operator fun invoke(userConfig: UserConfig): Result<Unit> {
        val user = when (val result = getUserUseCase()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }

        // Languages are stored back as their codes, and any user field not named in copy keeps its
        // loaded value.
        return userRepository.save(
            user.copy(
                languages = userConfig.languages.map { it.code },
                autoDetect = userConfig.autoDetect,
                interactionSounds = userConfig.interactionSounds,
                privacyMode = userConfig.privacyMode,
                onboardingCompleted = userConfig.onboarded,
                speechToTextProvider = userConfig.speechToTextProvider,
                enableSpeakerDiarization = userConfig.enableSpeakerDiarization,
                translationTargetLanguage = userConfig.translationTargetLanguage?.code
            )
        )
    }
}
