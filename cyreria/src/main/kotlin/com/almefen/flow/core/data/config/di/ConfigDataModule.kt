/*
 * Registers the config repository with Koin as one shared instance, built from the local config
 * DAO, the platform provider and the Supabase client, all three resolved from the container.
 */
package com.almefen.flow.core.data.config.di

import com.almefen.flow.core.data.config.DefaultConfigRepository
import com.almefen.flow.core.data.database.dao.LocalConfigDao
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.platform.PlatformProvider
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
class ConfigDataModule {
    @Single
    fun configRepository(
        localConfigDao: LocalConfigDao,
        platformProvider: PlatformProvider,
        supabase: SupabaseClient,
    ): ConfigRepository = DefaultConfigRepository(localConfigDao, platformProvider, supabase)
}
