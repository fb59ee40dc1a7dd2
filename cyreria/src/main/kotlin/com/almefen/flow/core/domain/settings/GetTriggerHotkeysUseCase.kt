/*
 * Reads the locally stored config and deserializes its toggle and hold hotkey strings into key
 * code lists, returning them together with platform-specific default combinations in a
 * TriggerHotkeys result. The defaults come from the platform type and are built only once, on
 * first use. A failure from the repository is passed straight back.
 */
package com.almefen.flow.core.domain.settings

import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.utils.KeyCodeUtils
import com.almefen.flow.core.domain.values.Result

class GetTriggerHotkeysUseCase(
    private val configRepository: ConfigRepository,
    private val platformProvider: PlatformProvider
) {

    /**
     * Evaluated on first access only; a platform type other than the three listed throws
     * IllegalArgumentException, which escapes invoke rather than becoming a Result.Failure.
     */
    private val defaultHoldHotkeys by lazy {
        when (this.platformProvider.platformType) {
            PlatformType.MacOS -> listOf(FN)
            PlatformType.Windows, PlatformType.Linux -> listOf(CONTROL, META, SPACE)
            else -> throw IllegalArgumentException()
        }
    }

    private val defaultToggleHotkeys by lazy {
        when (this.platformProvider.platformType) {
            PlatformType.MacOS -> listOf(CONTROL, SHIFT)
            // On Windows and Linux the toggle default is the same three-key list as the hold
            // default.
            PlatformType.Windows, PlatformType.Linux -> listOf(CONTROL, META, SPACE)
            else -> throw IllegalArgumentException()
        }
    }

    suspend operator fun invoke(): Result<TriggerHotkeys> {
        return when (val localConfig = configRepository.getLocalConfig()) {
            is Result.Success -> {
                val config = localConfig.data
                // A missing stored string stays null here instead of being replaced by a default;
                // the defaults are returned in their own fields.
                val toggleHotkeys = config.toggleHotkeys?.let { KeyCodeUtils.deserialize(it) }
                val holdHotkeys = config.holdHotkeys?.let { KeyCodeUtils.deserialize(it) }

                Result.Success(
                    TriggerHotkeys(
                        toggleHotkeys = toggleHotkeys,
                        holdHotkeys = holdHotkeys,
                        defaultToggleHotkeys = defaultToggleHotkeys,
                        defaultHoldHotkeys = defaultHoldHotkeys
                    )
                )
            }

            is Result.Failure -> {
                // The failure is returned unchanged, and the lazy defaults are never read on this
                // path.
                localConfig
            }
        }
    }

    companion object {
        // Key codes used to build the default hotkey combinations
        private const val FN = -1000
        private const val CONTROL = 29
        private const val SHIFT = 42
        private const val SPACE = 57
        private const val META = 3675
    }
}
