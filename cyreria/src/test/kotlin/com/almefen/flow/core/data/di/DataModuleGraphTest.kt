/*
 * Starts an isolated Koin application with DataModule, PlatformDataModule and a test
 * CoroutineContextProvider, then checks that each listed repository and service interface
 * resolves. Setting the cyreria.APP_DIR system property points the app folder at a temporary
 * directory, so the database file is created there. The test also checks the two qualified
 * SpeechToTextApi bindings, counts the Synchronizable registrations, and runs one query to prove
 * the file lands in the folder. tearDown closes the database and the app, clears the property and
 * deletes the folder.
 */
package com.almefen.flow.core.data.di

import com.almefen.flow.core.data.audio.network.api.DeepgramSpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.SonioxSpeechToTextApi
import com.almefen.flow.core.data.audio.network.api.SpeechToTextApi
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.audio.repository.AITextRepository
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.audio.repository.TranscriptionSessionsRepository
import com.almefen.flow.core.domain.auth.repositories.AuthRepository
import com.almefen.flow.core.domain.auth.repositories.UserRepository
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingNotesRepository
import com.almefen.flow.core.domain.meeting.repositories.MeetingSummaryRepository
import com.almefen.flow.core.domain.personalization.repository.PersonalizationRepository
import com.almefen.flow.core.domain.releasenotes.repository.ReleaseNotesRepository
import com.almefen.flow.core.domain.subscription.PaymentProviderFactory
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.referral.repositories.ReferralRepository
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.update.UpdateInstaller
import com.almefen.flow.core.domain.update.UpdateRepository
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.ksp.generated.module

/** The data modules as the start code loads them resolve every binding the other layers ask for. */
class DataModuleGraphTest {
    /**
     * Property initializers run in order, so the system property is set here, ahead of building
     * the app below and before any binding reads it.
     */
    private val folder: File = Files.createTempDirectory("cyreria-app").toFile().also {
        System.setProperty("cyreria.APP_DIR", it.absolutePath)
    }
    private val app = koinApplication {
        modules(
            DataModule().module,
            PlatformDataModule().module,
            module {
                // Main maps to Default because a plain JVM test has no main dispatcher.
                single<CoroutineContextProvider> {
                    object : CoroutineContextProvider {
                        override val io = Dispatchers.IO
                        override val default = Dispatchers.Default
                        override val main = Dispatchers.Default
                    }
                }
            },
        )
    }

    @AfterTest
    fun tearDown() {
        // The database is closed through Koin before the app closes, so its file is released
        // before the folder is deleted.
        app.koin.get<AppDatabase>().close()
        app.close()
        System.clearProperty("cyreria.APP_DIR")
        folder.deleteRecursively()
    }

    @Test
    fun everyRepositoryResolvesAndTheDatabaseLivesInTheAppFolder() {
        val koin = app.koin
        // Each koin.get with a KClass throws if that binding, or any of its dependencies, cannot
        // be built.
        listOf(
            SpeechToTextRepository::class, AITextRepository::class, TranscriptionSessionsRepository::class,
            AuthRepository::class, UserRepository::class, ConfigRepository::class, NotesRepository::class,
            LanguageRepository::class, ReferralRepository::class, SubscriptionRepository::class,
            UpdateRepository::class, UpdateInstaller::class, AnalyticsTracker::class, CrashTracker::class,
            DictionaryRepository::class, MeetingNotesRepository::class, MeetingSummaryRepository::class,
            ReleaseNotesRepository::class, PersonalizationRepository::class, PaymentProviderFactory::class,
            RecordingSoundPlayer::class,
        ).forEach { type -> koin.get<Any>(type) }

        // The two SpeechToTextApi implementations share one interface and are told apart only by
        // these string qualifiers.
        assertIs<DeepgramSpeechToTextApi>(koin.get<SpeechToTextApi>(StringQualifier("com.almefen.flow.core.data.audio.di.DeepgramApi")))
        assertIs<SonioxSpeechToTextApi>(koin.get<SpeechToTextApi>(StringQualifier("com.almefen.flow.core.data.audio.di.SonioxApi")))
        // Exactly two Synchronizable bindings are expected, so registering another one changes
        // this count.
        assertEquals(2, koin.getAll<Synchronizable>().size)
        // A query makes the database open so its file exists before the path check.
        runBlocking { koin.get<AppDatabase>().getLocalConfigDao().getConfig("nobody") }
        assertTrue(File(folder, "cyreria.db").exists())
    }
}
