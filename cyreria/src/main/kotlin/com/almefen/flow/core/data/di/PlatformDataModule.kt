/*
 * Supplies Koin bindings for the desktop data layer: a Room database builder stored at the
 * application's database path, plus the desktop update installer and update repository exposed
 * through their domain interfaces, whose dependencies Koin injects.
 */
package com.almefen.flow.core.data.di

import androidx.room.Room
import androidx.room.RoomDatabase
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.update.DesktopUpdateInstaller
import com.almefen.flow.core.data.update.DesktopUpdateRepository
import com.almefen.flow.core.data.utils.AppDirectories
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.update.UpdateInstaller
import com.almefen.flow.core.domain.update.UpdateRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

/**
 * Besides its own factories, the module also registers annotated components found in the analytics
 * and audio packages.
 */
@Module
@ComponentScan("com.almefen.flow.core.data.analytics", "com.almefen.flow.core.data.audio")
class PlatformDataModule : Loggeable {
    /**
     * As a factory, each request yields a fresh builder.
     */
    @Factory
    fun appDatabaseBuilder(): RoomDatabase.Builder<AppDatabase> {
        val databasePath: String = AppDirectories.getDatabasePath()
        debug { "Database path: $databasePath" }
        val builder = Room.databaseBuilder<AppDatabase>(name = databasePath)
        // If Room finds no migration path to the current schema version, it drops every table and
        // recreates them, so stored data is lost.
        return builder
            .fallbackToDestructiveMigration(dropAllTables = true)
    }

    @Factory
    fun updateInstaller(
        coroutineContextProvider: CoroutineContextProvider
    ): UpdateInstaller {
        return DesktopUpdateInstaller(coroutineContextProvider)
    }

    @Factory
    fun updateRepository(
        supabase: SupabaseClient,
        coroutineContextProvider: CoroutineContextProvider,
        platformProvider: PlatformProvider
    ): UpdateRepository {
        // Callers see only UpdateRepository.
        return DesktopUpdateRepository(supabase, coroutineContextProvider, platformProvider)
    }
}
