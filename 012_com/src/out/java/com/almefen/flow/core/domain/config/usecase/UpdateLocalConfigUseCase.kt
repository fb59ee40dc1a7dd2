/*
 * Reads the stored local config, applies the caller's transform to it and writes the result back;
 * if the read fails, that failure is returned and nothing is saved.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class UpdateLocalConfigUseCase(private val configRepository: ConfigRepository) {

    suspend operator fun invoke(block: (LocalConfig) -> LocalConfig): Result<Unit> {
        return when (val config = configRepository.getLocalConfig()) {
            is Result.Failure -> config
            is Result.Success -> {
                val newConfig = block(config.data)
                // The save's own Result is returned as is, so a failed save reaches the caller.
                configRepository.saveLocalConfig(newConfig)
            }
        }
    }
}
