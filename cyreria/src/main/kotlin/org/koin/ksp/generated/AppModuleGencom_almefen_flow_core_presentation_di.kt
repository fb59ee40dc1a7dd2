/*
 * Declares the presentation layer's Koin module: it pulls in the domain and data modules, then
 * registers the error reporting and analytics classes. Error handling and trackers are factories,
 * so each lookup builds a new one. The error reporter and the analytics coordinator are
 * singletons, created on their first lookup.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Written by hand in the shape of the Koin KSP output (no KSP in this build): the module of
 * @Module AppModule, its includes and the @Single/@Factory classes its
 * @ComponentScan("com.almefen.flow.core.presentation") finds.
 */
public val com_almefen_flow_core_presentation_di_AppModule : Module get() = module {
        // The domain and data modules are built from new instances of their module classes each
        // time this getter runs.
        includes(com.almefen.flow.core.domain.di.DomainModule().module, com.almefen.flow.core.data.di.DataModule().module)
		// One DefaultErrorReporter answers lookups for both ErrorReporter and Loggeable, so both
		// names share the same instance.
		single(createdAtStart = false) { _ ->
					com.almefen.flow.core.presentation.errors.DefaultErrorReporter()
		}.binds(arrayOf(com.almefen.flow.core.presentation.errors.ErrorReporter::class, com.almefen.flow.core.domain.logging.Loggeable::class))
		// A new factory on each lookup, given the shared reporter registered above.
		factory { _ ->
					com.almefen.flow.core.presentation.errors.ErrorHandlingFactory(reporter = get())
		}
		factory { _ ->
					com.almefen.flow.core.presentation.features.login.LoginTracker(analyticsDispatcher = get())
		}
		factory { _ ->
					com.almefen.flow.core.presentation.features.root.analytics.TranscriptTracker(analyticsDispatcher = get())
		}
		// Created only on its first lookup, since createdAtStart is false, and then reused. Its
		// five dependencies must be resolvable from this module or the included ones by then.
		single(createdAtStart = false) { _ ->
					com.almefen.flow.core.presentation.features.root.coordinator.AnalyticsCoordinator(analyticsBroker = get(), analyticsProcessor = get(), errorReporter = get(), errorHandlingFactory = get(), contextProvider = get())
		}
		factory { _ ->
					com.almefen.flow.core.presentation.features.setting.pages.account.AccountTracker(analyticsDispatcher = get())
		}
    }

/**
 * The receiver is not used; this returns the same Module as the top-level property.
 */
public val com.almefen.flow.core.presentation.di.AppModule.module : Module get() = com_almefen_flow_core_presentation_di_AppModule
