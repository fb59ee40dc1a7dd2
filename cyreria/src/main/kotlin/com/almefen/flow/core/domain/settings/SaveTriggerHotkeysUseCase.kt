/*
 * Checks that both hotkey lists are present, serializes them into a copy of the stored local
 * config and saves that copy back, so other config fields are kept.
 */
package com.almefen.flow.core.domain.settings

import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.utils.KeyCodeUtils
import com.almefen.flow.core.domain.values.Result

class SaveTriggerHotkeysUseCase(
    private val configRepository: ConfigRepository
) {

    suspend fun invoke(hotkeys: TriggerHotkeys): Result<Unit> {
        // Either list being null stops the save before the repository is read, with the same
        // message for both.
        val holdHotkeys = hotkeys.holdHotkeys ?: return Result.Failure("Hotkeys cannot be null")
        val toggleHotkeys = hotkeys.toggleHotkeys ?: return Result.Failure("Hotkeys cannot be null")
        // A failed read is returned as-is and nothing is saved.
        val newLocalConfig = when (val localConfig = configRepository.getLocalConfig()) {
            is Result.Success -> {
                localConfig.data.copy(
                    toggleHotkeys = KeyCodeUtils.serialize(toggleHotkeys),
                    holdHotkeys = KeyCodeUtils.serialize(holdHotkeys)
                )
            }

            is Result.Failure -> return localConfig
        }
        // The save outcome is returned directly to the caller.
        return configRepository.saveLocalConfig(newLocalConfig)
    }
}
