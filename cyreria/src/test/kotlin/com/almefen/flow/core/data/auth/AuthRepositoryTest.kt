/*
 * Exercises DefaultAuthRepository with the real supabase-kt Auth plugin and a real Room database
 * in a temporary folder, while a MockEngine plays the sign-in server. The engine records every
 * path it receives. It answers the token request with a session for u1 unless the request lacks an
 * Authorization header or its body contains "wrong", in which case it returns an invalid-grant
 * error. The sign-in test walks the whole sequence: no user, sign in, user present, logout, no
 * user, and the local usage row gone.
 */
package com.almefen.flow.core.data.auth

import androidx.room.Room
import com.almefen.flow.core.data.auth.repositories.DefaultAuthRepository
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.entity.UserUsageEntity
import com.almefen.flow.core.data.database.getAppDatabase
import com.almefen.flow.core.domain.auth.entities.UserInfo
import com.almefen.flow.core.domain.values.AuthError
import com.almefen.flow.core.domain.values.Result
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

/** E-mail sign-in and sign-out through supabase-kt's Auth against a mock sign-in server. */
class AuthRepositoryTest {
    /**
     * Each test instance gets its own folder and database file, and tearDown removes them.
     */
    private val folder: File = Files.createTempDirectory("cyreria-auth").toFile()
    private val database: AppDatabase =
        getAppDatabase(Room.databaseBuilder<AppDatabase>(name = File(folder, "auth.db").absolutePath))
    private val paths = mutableListOf<String>()

    private val engine = MockEngine { request ->
        paths += request.url.encodedPath
        val json = headersOf(HttpHeaders.ContentType, "application/json")
        when (request.url.encodedPath) {
            "/auth/v1/token" -> if (request.headers[HttpHeaders.Authorization] != null && "wrong" !in (request.body as io.ktor.http.content.OutgoingContent.ByteArrayContent).bytes().decodeToString()) {
                respond(
                    """{"access_token":"token-1","token_type":"bearer","expires_in":3600,"refresh_token":"refresh-1",
                      |"user":{"id":"u1","aud":"authenticated","email":"a@example.org"}}""".trimMargin(),
                    HttpStatusCode.OK, json,
                )
            } else {
                // The repository has to translate this 400 invalid_grant reply into
                // AuthError.InvalidCredentials.
                respond("""{"error":"invalid_grant","error_description":"Invalid login credentials"}""", HttpStatusCode.BadRequest, json)
            }
            "/auth/v1/logout" -> respond("", HttpStatusCode.NoContent)
            else -> respond("", HttpStatusCode.NotFound)
        }
    }
    private val supabase = createSupabaseClient("http://127.0.0.1:1", "test-key") {
        httpEngine = engine
        install(Auth) {
            // Storage loading, saving and auto-refresh are all off. This means no stored session
            // is picked up and no refresh request reaches the engine.
            autoLoadFromStorage = false
            autoSaveToStorage = false
            alwaysAutoRefresh = false
        }
    }
    private val repository = DefaultAuthRepository(supabase, database)

    @AfterTest
    fun tearDown() {
        database.close()
        folder.deleteRecursively()
    }

    @Test
    fun signInGivesTheUserAndSignOutEmptiesTheLocalData() = runBlocking<Unit> {
        // A usage row is stored first so the test can show that logout clears local data.
        database.getUserUsageDao().upsert(UserUsageEntity("u1", 2000, 10, 0, 0, "2024-05-01"))

        assertEquals(Result.Failure(AuthError.UserNotLoggedIn), repository.getCurrentUser())
        assertEquals(Result.Success(Unit), repository.signInWithEmail("a@example.org", "secret"))
        assertEquals(Result.Success(UserInfo("u1", "a@example.org")), repository.getCurrentUser())

        assertEquals(Result.Success(Unit), repository.logout())
        assertEquals(Result.Failure(AuthError.UserNotLoggedIn), repository.getCurrentUser())
        assertNull(database.getUserUsageDao().getByUserId("u1"))
        // Only the sign-in and logout requests reach the server; the getCurrentUser calls add no
        // paths.
        assertEquals(listOf("/auth/v1/token", "/auth/v1/logout"), paths)
    }

    @Test
    fun refusedCredentialsAreReportedAsSuch() = runBlocking<Unit> {
        assertEquals(Result.Failure(AuthError.InvalidCredentials), repository.signInWithEmail("a@example.org", "wrong"))
    }

}
