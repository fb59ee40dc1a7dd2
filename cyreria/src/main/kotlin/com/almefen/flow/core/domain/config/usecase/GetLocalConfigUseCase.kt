/*
 * Loads the settings stored on this machine through the config repository.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class GetLocalConfigUseCase(private val configRepository: ConfigRepository) {
    /**
     * Suspends for the read; any failure the repository reports is passed through unchanged.
     */
    suspend operator fun invoke(): Result<LocalConfig> = configRepository.getLocalConfig()
}
