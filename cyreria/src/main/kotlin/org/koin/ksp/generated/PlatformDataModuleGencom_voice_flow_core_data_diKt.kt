/*
 * Assembles a Koin module for analytics, crash reporting, the database builder and app updates,
 * and pulls in the audio platform module. Each read of the property runs module { } again, which
 * creates a new Module and a new PlatformDataModule. Singles are built once per Koin container on
 * first lookup, while factories build a new object on every lookup.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.analytics.AmplitudeAnalyticsTracker
import com.almefen.flow.core.data.analytics.DefaultAnalyticsConfigRepository
import com.almefen.flow.core.data.analytics.SentryCrashTracker
import com.almefen.flow.core.data.di.PlatformDataModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

public val com_almefen_flow_core_data_di_PlatformDataModule : Module get() = module {
	// One module instance is shared by every provider method below
	val moduleInstance = PlatformDataModule()
	includes(com.almefen.flow.core.data.audio.di.AudioPlatformModule().module)
	// One tracker instance answers lookups for its own class, AnalyticsTracker and Loggeable, and
	// its AnalyticsConfigRepository comes from the single defined next.
	single<com.almefen.flow.core.data.analytics.AmplitudeAnalyticsTracker> { AmplitudeAnalyticsTracker(get<com.almefen.flow.core.domain.analytics.repository.AnalyticsConfigRepository>(), get<com.almefen.flow.core.domain.values.DeviceInfo>()) }.binds(arrayOf(com.almefen.flow.core.domain.analytics.AnalyticsTracker::class, com.almefen.flow.core.domain.logging.Loggeable::class))
	single<com.almefen.flow.core.data.analytics.DefaultAnalyticsConfigRepository> { DefaultAnalyticsConfigRepository() }.bind(com.almefen.flow.core.domain.analytics.repository.AnalyticsConfigRepository::class)
	single<com.almefen.flow.core.data.analytics.SentryCrashTracker> { SentryCrashTracker(get<com.almefen.flow.core.domain.config.repository.ConfigRepository>()) }.bind(com.almefen.flow.core.domain.analytics.CrashTracker::class)
	// Every lookup returns a new builder, so no two callers share one.
	factory { moduleInstance.appDatabaseBuilder() }.bind(androidx.room.RoomDatabase.Builder::class)
	factory<com.almefen.flow.core.domain.update.UpdateInstaller> { moduleInstance.updateInstaller(get<com.almefen.flow.core.domain.coroutines.CoroutineContextProvider>()) }.bind(com.almefen.flow.core.domain.update.UpdateInstaller::class)
	// SupabaseClient and PlatformProvider are not defined here and must come from another loaded
	// module, or this lookup fails.
	factory<com.almefen.flow.core.domain.update.UpdateRepository> { moduleInstance.updateRepository(get<io.github.jan.supabase.SupabaseClient>(), get<com.almefen.flow.core.domain.coroutines.CoroutineContextProvider>(), get<com.almefen.flow.core.domain.platform.PlatformProvider>()) }.bind(com.almefen.flow.core.domain.update.UpdateRepository::class)
}
/**
 * Reading this on any PlatformDataModule instance returns the top-level module property above.
 */
public val PlatformDataModule.module : Module get() = com_almefen_flow_core_data_di_PlatformDataModule
