/*
 * Registers the data layer with Koin. It pulls in every feature data module and provides the
 * objects they share: the database, the device description, the JSON codec, the platform provider
 * and the Supabase client. Everything here except the HTTP engine is a single instance. So every
 * repository built by the feature modules works on the same database file, the same JSON settings
 * and the same Supabase client.
 */
package com.almefen.flow.core.data.di

import androidx.room.RoomDatabase
import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.auth.di.AuthDataModule
import com.almefen.flow.core.data.config.di.ConfigDataModule
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.di.DatabaseModule
import com.almefen.flow.core.data.database.getAppDatabase
import com.almefen.flow.core.data.dictionary.di.DictionaryDataModule
import com.almefen.flow.core.data.meeting.di.MeetingDataModule
import com.almefen.flow.core.data.personalization.PersonalizationDataModule
import com.almefen.flow.core.data.releasenotes.ReleaseNotesDataModule
import com.almefen.flow.core.data.language.di.LanguageDataModule
import com.almefen.flow.core.data.network.HttpClientEngineFactory
import com.almefen.flow.core.data.network.SupabaseClientFactory
import com.almefen.flow.core.data.notes.di.NotesDataModule
import com.almefen.flow.core.data.referral.di.ReferralDataModule
import com.almefen.flow.core.data.subscription.di.SubscriptionDataModule
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.values.DeviceInfo
import io.github.jan.supabase.SupabaseClient
import io.ktor.client.engine.HttpClientEngine
import java.util.Locale
import kotlinx.serialization.json.Json
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * Module that provides Data layer dependencies.
 * Includes all sub-modules for different data sources.
 */
@Module(
    includes = [
        AuthDataModule::class,
        AudioDataModule::class,
        NotesDataModule::class,
        DatabaseModule::class,
        SubscriptionDataModule::class,
        ReferralDataModule::class,
        LanguageDataModule::class,
        ConfigDataModule::class,
        DictionaryDataModule::class,
        MeetingDataModule::class,
        ReleaseNotesDataModule::class,
        PersonalizationDataModule::class,
    ],
)
class DataModule {
    /** The database file, opened once with the builder that PlatformDataModule makes. */
    @Single
    fun appDatabase(builder: RoomDatabase.Builder<AppDatabase>): AppDatabase = getAppDatabase(builder)

    /**
     * Read once at first injection, so a locale change made while the app runs is not reflected
     * here. A system property that is absent becomes an empty string through orEmpty rather than
     * null. The locale is stored as a language tag such as "en-US".
     */
    @Single
    fun deviceInfo(): DeviceInfo = DeviceInfo(
        osName = System.getProperty("os.name").orEmpty(),
        osVersion = System.getProperty("os.version").orEmpty(),
        architecture = System.getProperty("os.arch").orEmpty(),
        appVersion = when (PlatformProvider().platformType) {
            // The version comes from the platform type. Windows, MacOS and Android each have their
            // own build constant, and every other platform falls to the Linux one.
            PlatformType.Windows -> BuildConfig.WINDOWS_APP_VERSION
            PlatformType.MacOS -> BuildConfig.MACOS_APP_VERSION
            PlatformType.Android -> BuildConfig.ANDROID_APP_VERSION
            else -> BuildConfig.LINUX_APP_VERSION
        },
        locale = Locale.getDefault().toLanguageTag(),
    )

    @Factory
    fun httpClientEngine(): HttpClientEngine = HttpClientEngineFactory().httpEngine

    /** Lenient JSON for the services' answers; defaults are sent, nulls are left out. */
    @Single
    fun json(): Json = Json {
        // Fields the server adds that a DTO lacks are skipped instead of failing the decode.
        // isLenient below also lets through input that strict JSON would reject.
        ignoreUnknownKeys = true
        // With this off, a nullable property whose key is missing in the input decodes as null,
        // even if it has no default.
        explicitNulls = false
        encodeDefaults = true
        isLenient = true
    }

    /**
     * deviceInfo builds its own PlatformProvider instead of injecting this one.
     */
    @Single
    fun platformProvider(): PlatformProvider = PlatformProvider()

    /**
     * The one client that every Supabase*Api in the data modules is built on.
     */
    @Single
    fun supabaseClient(): SupabaseClient = SupabaseClientFactory().supabaseClient
}
