package com.almefen.flow.core.domain.config.repository

import com.almefen.flow.core.domain.config.entity.EnvironmentConfig
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.values.Result

/**
 * Settings kept on this machine, and the installation's fixed values.
 */
interface ConfigRepository {
    fun getEnviromentConfig(): EnvironmentConfig

    suspend fun getLocalConfig(): Result<LocalConfig>

    suspend fun saveLocalConfig(localConfig: LocalConfig): Result<Unit>
}
