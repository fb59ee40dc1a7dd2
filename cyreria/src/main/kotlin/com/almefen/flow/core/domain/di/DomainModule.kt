/*
 * Declares the domain layer's Koin definitions and pulls in the feature domain modules, so loading
 * this one module registers them all. Stateless helpers and theme use cases are factories, built
 * anew per injection, while SyncUseCase and EventBus are singles shared across the app. EventBus
 * takes its coroutine contexts from the CoroutineContextProvider declared here.
 */
package com.almefen.flow.core.domain.di

import com.almefen.flow.core.domain.analytics.di.AnalyticsDomainModule
import com.almefen.flow.core.domain.audio.di.AudioDomainModule
import com.almefen.flow.core.domain.auth.di.AuthDomainModule
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.config.di.ConfigDomainModule
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.coroutines.DefaultCoroutineContextProvider
import com.almefen.flow.core.domain.deeplinks.DefaultDeeplinkHandler
import com.almefen.flow.core.domain.deeplinks.DeeplinkHandler
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.language.di.LanguageDomainModule
import com.almefen.flow.core.domain.meeting.di.MeetingDomainModule
import com.almefen.flow.core.domain.notes.di.NotesDomainModule
import com.almefen.flow.core.domain.personalization.di.PersonalizationDomainModule
import com.almefen.flow.core.domain.referral.di.ReferralDomainModule
import com.almefen.flow.core.domain.settings.di.SettingsDomainModule
import com.almefen.flow.core.domain.subscription.di.SubscriptionDomainModule
import com.almefen.flow.core.domain.sync.SyncUseCase
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.theme.GetThemeUseCase
import com.almefen.flow.core.domain.theme.SaveThemeUseCase
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * Loading DomainModule also loads every module listed, so a new feature module must be added here
 * to be registered.
 */
@Module(
    includes = [
        AuthDomainModule::class,
        AudioDomainModule::class,
        AnalyticsDomainModule::class,
        NotesDomainModule::class,
        ReferralDomainModule::class,
        SubscriptionDomainModule::class,
        SettingsDomainModule::class,
        LanguageDomainModule::class,
        ConfigDomainModule::class,
        PersonalizationDomainModule::class,
        MeetingDomainModule::class
    ]
)
class DomainModule {

    /**
     * Bound to the DeeplinkHandler interface, so callers inject the interface; a fresh handler per
     * request costs little since it holds no state.
     */
    @Factory(binds = [DeeplinkHandler::class])
    fun deeplinkHandler(): DeeplinkHandler = DefaultDeeplinkHandler()

    /**
     * One shared instance; the list parameter is filled with every Synchronizable bound in the
     * graph, so registering a new one needs no change here.
     */
    @Single
    fun syncUseCase(
        authRepository: AuthRepository,
        synchronizers: List<Synchronizable>
    ) = SyncUseCase(authRepository, synchronizers)

    /**
     * Both theme use cases read and write through the same ConfigRepository binding.
     */
    @Factory
    fun getThemeUseCase(configRepository: ConfigRepository) = GetThemeUseCase(configRepository)

    @Factory
    fun setThemeUseCase(configRepository: ConfigRepository) = SaveThemeUseCase(configRepository)

    /**
     * A new provider per request only wraps the shared Dispatchers, so no state is duplicated.
     */
    @Factory
    fun coroutineContextProvider(): CoroutineContextProvider = DefaultCoroutineContextProvider()

    /**
     * Must stay a single: a factory would give each emitter and collector its own flow, and events
     * would never reach subscribers.
     */
    @Single
    fun eventBus(
        coroutineContextProvider: CoroutineContextProvider,
    ): EventBus = EventBus(coroutineContextProvider = coroutineContextProvider)
}
