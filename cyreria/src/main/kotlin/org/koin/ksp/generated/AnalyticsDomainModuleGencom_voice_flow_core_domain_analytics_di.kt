/*
 * Koin wiring for the analytics domain, where one AnalyticsDomainModule instance supplies every
 * definition and each definition pulls its arguments from the container.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.domain.analytics.AnalyticsBroker
import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.analytics.di.AnalyticsDomainModule
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.DeviceInfo
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The getter builds a new Module, with a new AnalyticsDomainModule, on every access.
 */
public val com_almefen_flow_core_domain_analytics_di_AnalyticsDomainModule: Module get() = module {
	val moduleInstance = AnalyticsDomainModule()

	// As a factory, this creates a new broker on each lookup.
	factory<AnalyticsBroker> { _ ->
		moduleInstance.analyticsBroker(
			get<GetUserIdUseCase>(),
			get<DeviceInfo>()
		)
	} bind(AnalyticsBroker::class)
	// As a single, one dispatcher is shared, and the processor below receives it.
	single<AnalyticsEventDispatcher> { _ ->
		moduleInstance.analyticsEventDispatcher(
		)
	} bind(AnalyticsEventDispatcher::class)
	// getAll passes every registered AnalyticsTracker, or an empty list if none are registered.
	single<AnalyticsProcessor> { _ ->
		moduleInstance.analyticsProcessor(get<AnalyticsEventDispatcher>(), getAll<AnalyticsTracker>(), get<CrashTracker>())
	} bind(AnalyticsProcessor::class)
}

/**
 * Exposes the same module from an AnalyticsDomainModule instance.
 */
public val AnalyticsDomainModule.module: Module get() = com_almefen_flow_core_domain_analytics_di_AnalyticsDomainModule
