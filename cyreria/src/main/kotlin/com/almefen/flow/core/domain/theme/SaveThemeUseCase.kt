/*
 * Changes the stored theme mode by reading the local config and writing back a changed copy.
 */
package com.almefen.flow.core.domain.theme

import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.values.Result

class SaveThemeUseCase(private val configRepository: ConfigRepository) {
    suspend operator fun invoke(mode: ThemeMode): Result<Unit> {
        // Copying the loaded config keeps every other field as stored, and only themeMode takes
        // the new value.
        return configRepository.getLocalConfig().map { config ->
            config.copy(themeMode = mode)
        }.flatMap { newLocalConfig ->
            configRepository.saveLocalConfig(newLocalConfig)
        }
    }
}
