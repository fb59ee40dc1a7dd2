/*
 * Builds the root data Module for Koin. It pulls in the feature data modules through includes and
 * registers the shared infrastructure they resolve by type: the database, device info, HTTP
 * engine, JSON configuration, platform provider and Supabase client.
 */
package org.koin.ksp.generated

import androidx.room.RoomDatabase
import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.auth.di.AuthDataModule
import com.almefen.flow.core.data.config.di.ConfigDataModule
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.di.DatabaseModule
import com.almefen.flow.core.data.di.DataModule
import com.almefen.flow.core.data.dictionary.di.DictionaryDataModule
import com.almefen.flow.core.data.meeting.di.MeetingDataModule
import com.almefen.flow.core.data.personalization.PersonalizationDataModule
import com.almefen.flow.core.data.releasenotes.ReleaseNotesDataModule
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
 * Written by hand in the shape of the Koin KSP output (this build runs no KSP). Loading it also
 * loads the included data modules; PlatformDataModule is loaded beside it by the start code.
 */
public val com_almefen_flow_core_data_di_DataModule: Module get() = module {
  val moduleInstance = DataModule()
  // Included definitions are merged into the same container, and lookups happen lazily.
  // Definitions here and in the included modules can therefore depend on each other by type
  // regardless of which module declares them.
  includes(
    AuthDataModule().module,
    AudioDataModule().module,
    NotesDataModule().module,
    DatabaseModule().module,
    SubscriptionDataModule().module,
    ReferralDataModule().module,
    LanguageDataModule().module,
    ConfigDataModule().module,
    DictionaryDataModule().module,
    MeetingDataModule().module,
    ReleaseNotesDataModule().module,
    PersonalizationDataModule().module,
  )
  // The Room builder is taken from the container, so AppDatabase resolves only once a loaded
  // module registers RoomDatabase.Builder<AppDatabase>. As a single, the database is then built
  // once and shared.
  single<AppDatabase> { moduleInstance.appDatabase(get<RoomDatabase.Builder<AppDatabase>>()) }.bind(AppDatabase::class)
  single<DeviceInfo> { moduleInstance.deviceInfo() }.bind(DeviceInfo::class)
  // Unlike the singles around it, the engine is a factory, so each lookup calls httpClientEngine()
  // and gets a new engine.
  factory<HttpClientEngine> { moduleInstance.httpClientEngine() }.bind(HttpClientEngine::class)
  single<Json> { moduleInstance.json() }.bind(Json::class)
  single<PlatformProvider> { moduleInstance.platformProvider() }.bind(PlatformProvider::class)
  single<SupabaseClient> { moduleInstance.supabaseClient() }.bind(SupabaseClient::class)
}

/**
 * Ignores its receiver and returns the top-level property.
 */
public val DataModule.module: Module get() = com_almefen_flow_core_data_di_DataModule
