/*
 * Registers the settings-domain hotkey use cases with Koin. Each factory asks one
 * SettingsDomainModule instance to build a use case from dependencies resolved in the container.
 * The extension property exposes this same Module from the module class.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.settings.GetTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.SaveTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.domain.settings.ValidateTriggerHotkeysUseCase
import com.almefen.flow.core.domain.settings.di.SettingsDomainModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val SettingsDomainModule.module: Module
    get() = com_almefen_flow_core_domain_settings_di_SettingsDomainModule

/**
 * Because this is a getter, each read runs the module block again, giving a new Module and a new
 * SettingsDomainModule.
 */
public val com_almefen_flow_core_domain_settings_di_SettingsDomainModule: Module
    get() = module {
        val moduleInstance = SettingsDomainModule()
        // A factory builds a new use case on every lookup. The lookup fails if no ConfigRepository
        // or PlatformProvider definition is registered.
        factory<GetTriggerHotkeysUseCase> {
            moduleInstance.getTriggerHotkeysUseCase(
                get<ConfigRepository>(),
                get<PlatformProvider>()
            )
        }.bind(GetTriggerHotkeysUseCase::class)
        factory<SaveTriggerHotkeysUseCase> {
            moduleInstance.saveTriggerHotkeysUseCase(
                get<ConfigRepository>()
            )
        }.bind(SaveTriggerHotkeysUseCase::class)
        factory<ValidateTriggerHotkeysUseCase> {
            moduleInstance.validateTriggerHotkeysUseCase(
                get<TriggerKeyProvider>()
            )
        }.bind(ValidateTriggerHotkeysUseCase::class)
    }
