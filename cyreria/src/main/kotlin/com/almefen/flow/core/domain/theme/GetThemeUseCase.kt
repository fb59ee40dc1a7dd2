/*
 * Reads the local config through the repository and yields its theme mode, falling back to
 * ThemeMode.SYSTEM when no mode is stored.
 */
package com.almefen.flow.core.domain.theme

import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class GetThemeUseCase(private val configRepository: ConfigRepository) {
    suspend operator fun invoke(): Result<ThemeMode> {
        return configRepository.getLocalConfig().map { config ->
            config.themeMode ?: ThemeMode.SYSTEM
        }
    }
}
