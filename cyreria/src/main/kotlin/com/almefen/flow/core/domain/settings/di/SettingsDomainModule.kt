/*
 * Declares Koin factories for the trigger-hotkey use cases. Each injection builds a new use case
 * from dependencies Koin resolves by type, so no use case instance is shared between callers.
 */
package com.almefen.flow.core.domain.settings.di

import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class SettingsDomainModule {
    @Factory
    fun getTriggerHotkeysUseCase(configRepository: ConfigRepository, platformProvider: PlatformProvider) =
        GetTriggerHotkeysUseCase(configRepository, platformProvider)

    @Factory
    fun saveTriggerHotkeysUseCase(configRepository: ConfigRepository) = SaveTriggerHotkeysUseCase(configRepository)

    /**
     * Validation needs only the key provider. It accepts one to four distinct supported keys, so
     * [29, 29] fails on the duplicate.
     */
    @Factory
    fun validateTriggerHotkeysUseCase(triggerKeyProvider: TriggerKeyProvider) =
        ValidateTriggerHotkeysUseCase(triggerKeyProvider)
}
