/*
 * Registers the config repository with Koin as a single. The local config DAO, platform provider
 * and Supabase client are resolved once, on first lookup, and every caller then shares that one
 * repository.
 */
package org.koin.ksp.generated

import com.almefen.flow.core.data.config.di.ConfigDataModule
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/** Written by hand in the shape of the Koin KSP output (this build runs no KSP). */
public val com_almefen_flow_core_data_config_di_ConfigDataModule: Module get() = module {
  val moduleInstance = ConfigDataModule()
  single<ConfigRepository> {
    moduleInstance.configRepository(get<LocalConfigDao>(), get<PlatformProvider>(), get<SupabaseClient>())
  }.bind(ConfigRepository::class)
}

/**
 * Yields the same top-level Module whatever receiver is used.
 */
public val ConfigDataModule.module: Module get() = com_almefen_flow_core_data_config_di_ConfigDataModule
