package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.LocalConfigUpdated
import com.almefen.flow.core.domain.values.Result

class UpdateLocalConfigUseCase(
    private val configRepository: ConfigRepository,
    private val eventBus: EventBus,
) {
    /**
     * The block maps the current config to the one to save. If reading fails, that failure is
     * returned and nothing is saved. A saved config is announced as LocalConfigUpdated.
     */
    suspend operator fun invoke(block: (LocalConfig) -> LocalConfig): Result<Unit> {
        val config = when (val currentConfigResult = configRepository.getLocalConfig()) {
            is Result.Success -> currentConfigResult.data
            is Result.Failure -> return currentConfigResult
        }

        val updated = block(config)
        return configRepository.saveLocalConfig(updated).also { if (it is Result.Success) eventBus.emit(LocalConfigUpdated(updated)) }
    }
}
