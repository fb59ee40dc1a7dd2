package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class UpdateLocalConfigUseCase(
    private val configRepository: ConfigRepository
) {
    /**
     * The block maps the current config to the one to save. If reading fails, that failure is
     * returned and nothing is saved.
     */
    suspend operator fun invoke(block: (LocalConfig) -> LocalConfig): Result<Unit> {
        val config = when (val currentConfigResult = configRepository.getLocalConfig()) {
            is Result.Success -> currentConfigResult.data
            is Result.Failure -> return currentConfigResult
        }

        return configRepository.saveLocalConfig(block(config))
    }
}
