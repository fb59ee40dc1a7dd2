/*
 * Saves and reloads LocalConfig through DefaultConfigRepository, backed by a Room database in a
 * temporary folder and a supabase client with no session. Before anything is saved, the repository
 * returns a default LocalConfig. After saving, it must return an equal one, so the mapper has to
 * keep every field, including the keyterm list.
 */
package com.almefen.flow.core.data.config

import androidx.room.Room
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.getAppDatabase
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** Local settings saved and read back through the repository, the mapper and the Room DAO. */
class ConfigRepositoryTest {
    private val folder: File = Files.createTempDirectory("cyreria-config").toFile()
    private val database: AppDatabase =
        getAppDatabase(Room.databaseBuilder<AppDatabase>(name = File(folder, "config.db").absolutePath))
    /**
     * With storage loading off, no session exists, so the repository works as signed out.
     */
    private val supabase = createSupabaseClient("http://127.0.0.1:1", "test-key") {
        install(Auth) {
            autoLoadFromStorage = false
            autoSaveToStorage = false
            alwaysAutoRefresh = false
        }
    }
    private val repository = DefaultConfigRepository(database.getLocalConfigDao(), PlatformProvider("Linux", "amd64"), supabase)

    @AfterTest
    fun tearDown() {
        database.close()
        folder.deleteRecursively()
    }

    @Test
    fun signedOutSettingsAreSavedAndReadBack() = runBlocking<Unit> {
        assertEquals(Result.Success(LocalConfig()), repository.getLocalConfig())

        val config = LocalConfig(selectedMic = "default", keyterms = listOf("Oravo", "Koin"), onboarded = true)
        assertEquals(Result.Success(Unit), repository.saveLocalConfig(config))

        assertEquals(Result.Success(config), repository.getLocalConfig())
        assertEquals("1.0.0", repository.getEnviromentConfig().appVersion)
    }
}
