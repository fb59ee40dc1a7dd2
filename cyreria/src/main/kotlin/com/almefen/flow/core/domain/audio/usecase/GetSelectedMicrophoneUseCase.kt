/*
 * Looks up the microphone the user should record with by reading the local config and resolving
 * the stored selection, or asking for the default device when nothing is selected. A config
 * failure is returned unchanged, and a successful lookup that finds no device becomes a
 * MicrophoneNotFound failure, so callers always get either a concrete Microphone or an error.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.Result

class GetSelectedMicrophoneUseCase(
    private val microphoneRepository: MicrophoneRepository,
    private val configRepository: ConfigRepository,
) {
    suspend operator fun invoke(): Result<Microphone> {
        val configResult = configRepository.getLocalConfig()

        val micResult = when (configResult) {
            is Result.Success -> {
                val config = configResult.data
                val selectedMic = config.selectedMic

                // When config has no selected mic, the `let` yields null and the Elvis falls
                // through to the default microphone.
                selectedMic?.let { microphoneRepository.resolveMicrophone(it) }
                    ?: microphoneRepository.getDefaultMicrophone()
            }

            is Result.Failure -> {
                configResult
            }
        }

        val notFoundError: AppError = AudioError.MicrophoneNotFound

        // Repositories may succeed with null data; that case is mapped to MicrophoneNotFound
        // rather than passed on as a success.
        return when (micResult) {
            is Result.Success -> micResult.data?.let { Result.Success(it) }
                ?: Result.Failure(notFoundError)

            is Result.Failure -> micResult
        }
    }
}
