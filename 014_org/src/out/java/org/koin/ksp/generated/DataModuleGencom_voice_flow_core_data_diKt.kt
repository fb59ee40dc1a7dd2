/*
 * Builds the Koin module for the data layer by pulling in nine feature data modules and
 * registering shared infrastructure objects. All of these objects come from one DataModule
 * instance. Each definition calls a provider method on that instance when Koin resolves it.
 * Singletons are built lazily, on first request, while the HTTP engine is a factory.
 */
package org.koin.ksp.generated

import androidx.room.RoomDatabase
import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.auth.di.AuthDataModule
import com.almefen.flow.core.data.config.di.ConfigDataModule
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.di.DatabaseModule
import com.almefen.flow.core.data.di.DataModule
import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.data.language.di.LanguageDataModule
import com.almefen.flow.core.data.notes.di.NotesDataModule
import com.almefen.flow.core.data.referral.di.ReferralDataModule
import com.almefen.flow.core.data.subscription.di.SubscriptionDataModule
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.values.DeviceInfo
import io.github.jan.supabase.SupabaseClient
import io.ktor.client.engine.HttpClientEngine
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The receiver is ignored, so calling this on any DataModule returns a module backed by a fresh
 * instance.
 */
public fun DataModule.getModule(): Module = getCom_voice_flow_core_data_di_DataModule()

public fun getCom_voice_flow_core_data_di_DataModule(): Module = module {
	val moduleInstance: DataModule = DataModule()
	// Once included, these modules' definitions are loaded along with this one, so the lambdas
	// below can resolve dependencies they declare.
	this@module.includes(AudioDataModule().getModule(), AuthDataModule().getModule(), ConfigDataModule().getModule(),
			DatabaseModule().getModule(), PlatformDataModule().getModule(), LanguageDataModule().getModule(),
			NotesDataModule().getModule(), ReferralDataModule().getModule(), SubscriptionDataModule().getModule())
	this@module.single<AppDatabase>(qualifier = null, createdAtStart = false) {
		// Fails at resolution if no RoomDatabase.Builder<AppDatabase> is registered in a loaded
		// module.
		moduleInstance.appDatabase(builder = get<RoomDatabase.Builder<AppDatabase>>())
	} bind AppDatabase::class
	this@module.single<DeviceInfo>(qualifier = null, createdAtStart = false) {
		moduleInstance.deviceInfo()
	} bind DeviceInfo::class
	// A factory, unlike the singles here, calls httpClientEngine() again on every lookup, so
	// callers get separate engines.
	this@module.factory<HttpClientEngine>(qualifier = null) {
		moduleInstance.httpClientEngine()
	} bind HttpClientEngine::class
	this@module.single<Json>(qualifier = null, createdAtStart = false) {
		moduleInstance.json()
	} bind Json::class
	this@module.single<PlatformProvider>(qualifier = null, createdAtStart = false) {
		moduleInstance.platformProvider()
	} bind PlatformProvider::class
	this@module.single<SupabaseClient>(qualifier = null, createdAtStart = false) {
		moduleInstance.supabaseClient()
	} bind SupabaseClient::class
}
