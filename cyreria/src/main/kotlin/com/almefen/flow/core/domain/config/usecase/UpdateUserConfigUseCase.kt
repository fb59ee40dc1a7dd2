/*
 * Changes user settings by loading the current user and their config together, applying the
 * caller's transform to the config, copying the changed fields onto the user and saving that user.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.zip

class UpdateUserConfigUseCase(
    private val getUserConfigUseCase: GetUserConfigUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val userRepository: UserRepository,
) {

    suspend operator fun invoke(block: (UserConfig) -> UserConfig): Result<Unit> {
        return zip(
            getUserUseCase(),
            getUserConfigUseCase()
        ).map { (user, config) ->
            val newConfig = block(config)
            // The new config is not saved separately: only the fields copied here are stored,
            // through the user record, and languages and the translation target are kept only as
            // their codes.
            user.copy(
                onboardingCompleted = newConfig.onboarded,
                languages = newConfig.languages.map { it.code },
                autoDetect = newConfig.autoDetect,
                interactionSounds = newConfig.interactionSounds,
                privacyMode = newConfig.privacyMode,
                speechToTextProvider = newConfig.speechToTextProvider,
                enableSpeakerDiarization = newConfig.enableSpeakerDiarization,
                translationTargetLanguage = newConfig.translationTargetLanguage?.code
            )

        }.flatMap { newUser ->
            userRepository.save(newUser)
        }
    }
}
