package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class SelectMicrophoneUseCase(
    private val configRepository: ConfigRepository,
) {

    suspend operator fun invoke(deviceId: String): Result<Unit> {
        // Only selectedMic changes and other local settings are kept. If reading fails,
        // nothing is saved.
        val newLocalConfig = when (val localConfig = configRepository.getLocalConfig()) {
            is Result.Failure -> return localConfig
            is Result.Success -> localConfig.data.copy(selectedMic = deviceId)
        }
        return configRepository.saveLocalConfig(newLocalConfig)
    }
}
