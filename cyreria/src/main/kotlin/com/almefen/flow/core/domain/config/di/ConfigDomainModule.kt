/*
 * Declares Koin factories that build the config use cases from repositories, the event bus and
 * other use cases, which Koin injects as parameters. Every function carries @Factory, so each
 * lookup gets a new instance rather than a shared one. Building UpdateUserConfigUseCase makes Koin
 * first resolve GetUserConfigUseCase through the factory declared above it.
 */
package com.almefen.flow.core.domain.config.di

import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.config.usecase.GetEnvConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.SaveUserConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateUserConfigUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

@Module
class ConfigDomainModule {
    @Factory
    fun getEnvConfigUseCase(
        configRepository: ConfigRepository,
    ): GetEnvConfigUseCase =
        GetEnvConfigUseCase(configRepository)

    /**
     * The arguments are passed by position, so their order must match the GetUserConfigUseCase
     * constructor.
     */
    @Factory
    fun getUserConfigUseCase(
        getUserUseCase: GetUserUseCase,
        languageRepository: LanguageRepository,
    ): GetUserConfigUseCase = GetUserConfigUseCase(getUserUseCase, languageRepository)


    /**
     * This is the only factory that wires the EventBus into a use case that takes
     * ConfigRepository.
     */
    @Factory
    fun updateLocalConfigUseCase(
        configRepository: ConfigRepository,
        eventBus: EventBus,
    ): UpdateLocalConfigUseCase =
        UpdateLocalConfigUseCase(configRepository, eventBus)


    /**
     * Named arguments tie each dependency to its parameter, so reordering the constructor does not
     * break this call.
     */
    @Factory
    fun updateUserConfigUseCase(
        getUserConfigUseCase: GetUserConfigUseCase,
        getUserUseCase: GetUserUseCase,
        userRepository: UserRepository,
    ): UpdateUserConfigUseCase =
        UpdateUserConfigUseCase(
            getUserConfigUseCase = getUserConfigUseCase,
            getUserUseCase = getUserUseCase,
            userRepository = userRepository
        )


    /**
     * Unlike updateUserConfigUseCase, this factory needs no GetUserConfigUseCase.
     */
    @Factory
    fun saveUserConfigUseCase(
        getUserUseCase: GetUserUseCase,
        userRepository: UserRepository,
    ): SaveUserConfigUseCase =
        SaveUserConfigUseCase(getUserUseCase, userRepository)


    /**
     * Takes the same single ConfigRepository dependency as getEnvConfigUseCase.
     */
    @Factory
    fun getLocalConfigUseCase(
        configRepository: ConfigRepository,
    ): GetLocalConfigUseCase =
        GetLocalConfigUseCase(configRepository)

}
