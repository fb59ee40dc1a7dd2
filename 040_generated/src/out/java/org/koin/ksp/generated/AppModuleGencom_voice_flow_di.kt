/*
 * Builds AppModule's Koin module: includes the data and domain modules, shares one error reporter
 * and one analytics coordinator, and creates trackers and error-handling factories anew on each
 * request.
 */
package org.koin.ksp.generated

import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * A getter, so every read runs module { } again and returns a fresh Module.
 */
public val com_almefen_flow_di_AppModule : Module get() = module {
        includes(com.almefen.flow.core.data.di.DataModule().module, com.almefen.flow.core.domain.di.DomainModule().module)
		// Built on first request; binds lets the same instance be resolved as ErrorReporter or
		// Loggeable too.
		single(createdAtStart = false) { _ ->
					com.almefen.flow.ui.errors.DefaultErrorReporter()
		}.binds(arrayOf(com.almefen.flow.ui.errors.ErrorReporter::class, com.almefen.flow.core.domain.logging.Loggeable::class))
		factory { _ ->
					com.almefen.flow.ui.errors.ErrorHandlingFactory(reporter = get())
		}
		factory { _ ->
					com.almefen.flow.ui.features.login.LoginTracker(analyticsDispatcher = get())
		}
		factory { _ ->
					com.almefen.flow.ui.features.root.analytics.TranscriptTracker(analyticsDispatcher = get())
		}
		single(createdAtStart = false) { _ ->
					com.almefen.flow.ui.features.root.coordinator.AnalyticsCoordinator(analyticsBroker = get(), analyticsProcessor = get(), errorReporter = get(), errorHandlingFactory = get(), contextProvider = get())
		}
		factory { _ ->
					com.almefen.flow.ui.features.setting.pages.account.AccountTracker(analyticsDispatcher = get())
		}
    }

public val com.almefen.flow.di.AppModule.module : Module get() = com_almefen_flow_di_AppModule
