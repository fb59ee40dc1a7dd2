/*
 * Builds a Koin module whose three factory definitions all call one shared PlatformDataModule
 * instance: a Room database builder, an update installer and an update repository. The get calls
 * fetch CoroutineContextProvider, SupabaseClient and PlatformProvider from the container, so
 * another loaded module must declare them before these factories are resolved.
 */
package org.koin.ksp.generated

import androidx.room.RoomDatabase
import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.update.UpdateInstaller
import com.almefen.flow.core.domain.update.UpdateRepository
import io.github.jan.supabase.SupabaseClient
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Module : com.almefen.flow.core.data.di
 */
@Suppress("ClassName")
fun PlatformDataModule.getModule(): Module = getCom_voice_flow_core_data_di_PlatformDataModule()

/**
 * Each call creates a new Module and a new PlatformDataModule, and getModule above delegates here.
 */
fun getCom_voice_flow_core_data_di_PlatformDataModule(): Module = module {
	// Created once while the module is built, then captured by all three factory lambdas.
	val moduleInstance = PlatformDataModule()
	// Passes the resolving Koin Scope itself, so the builder can look up further definitions when
	// it is created.
	factory{ moduleInstance.appDatabaseBuilder(this) } bind RoomDatabase.Builder::class
	// Being a factory, each request makes a new installer.
	factory{ moduleInstance.updateInstaller(get<CoroutineContextProvider>()) } bind UpdateInstaller::class
	// The three dependencies are resolved in argument order on every request.
	factory{ moduleInstance.updateRepository(get<SupabaseClient>(),get<CoroutineContextProvider>(),
		get<PlatformProvider>()) } bind UpdateRepository::class
}
