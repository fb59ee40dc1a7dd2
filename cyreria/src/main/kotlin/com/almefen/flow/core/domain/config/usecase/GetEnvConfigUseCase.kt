/*
 * Returns the installation's fixed values straight from the config repository.
 */
package com.almefen.flow.core.domain.config.usecase

import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.repository.ConfigRepository

class GetEnvConfigUseCase(private val configRepository: ConfigRepository) {
    /**
     * Synchronous and without a Result, so the repository must answer at once and has no Failure
     * to report here.
     */
    operator fun invoke(): EnvironmentConfig = configRepository.getEnviromentConfig()
}
