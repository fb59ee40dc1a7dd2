/*
 * Assembles the domain-layer Koin module: it pulls in the feature domain modules plus a companion
 * components module, then registers a few definitions whose instances come from the factory
 * methods of one DomainModule object. Factory entries give a fresh object per request, while the
 * event bus and the sync use case are singletons created on first resolution.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.analytics.di.AnalyticsDomainModule
import com.almefen.flow.core.domain.audio.di.AudioDomainModule
import com.almefen.flow.core.domain.auth.di.AuthDomainModule
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.config.di.ConfigDomainModule
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.deeplinks.DeeplinkHandler
import com.almefen.flow.core.domain.di.DomainModule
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
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The property has a getter, so every read builds a new Module backed by a new DomainModule; two
 * reads never return the same Module object.
 */
public val com_almefen_flow_core_domain_di_DomainModule : Module get() = module {
	val localdomainModule = DomainModule()
	includes(
		AnalyticsDomainModule().module,
		AudioDomainModule().module,
		AuthDomainModule().module,
		ConfigDomainModule().module,
		LanguageDomainModule().module,
		NotesDomainModule().module,
		ReferralDomainModule().module,
		SettingsDomainModule().module,
		SubscriptionDomainModule().module,
		PersonalizationDomainModule().module,
		MeetingDomainModule().module,
		com_almefen_flow_core_domain_di_DomainModule_components
	)
	factory { _ ->
		localdomainModule.coroutineContextProvider()
	}.bind<CoroutineContextProvider>()
	factory { _ ->
		localdomainModule.deeplinkHandler()
	}.binds(arrayOf(DeeplinkHandler::class, DeeplinkHandler::class))
	// As a singleton, the bus asks the CoroutineContextProvider factory only when the bus is first
	// created, and it keeps that provider afterwards.
	single { _ ->
		localdomainModule.eventBus(get<CoroutineContextProvider>())
	}.bind<EventBus>()
	factory { _ ->
		localdomainModule.getThemeUseCase(
			get<ConfigRepository>()
		)
	}.bind<com.almefen.flow.core.domain.theme.GetThemeUseCase>()
	// The setThemeUseCase result is registered under SaveThemeUseCase, so callers must request
	// that type to get it.
	factory { _ ->
		localdomainModule.setThemeUseCase(
			get<ConfigRepository>()
		)
	}.bind<com.almefen.flow.core.domain.theme.SaveThemeUseCase>()
	// getAll gathers every Synchronizable definition at first resolution, passing an empty list if
	// none exist. Because this is a single, definitions loaded later are not seen.
	single { _ ->
		localdomainModule.syncUseCase(
			get<AuthRepository>(),
			getAll<Synchronizable>()
		)
	}.bind<SyncUseCase>()
}
public val DomainModule.module : Module get() = com_almefen_flow_core_domain_di_DomainModule
