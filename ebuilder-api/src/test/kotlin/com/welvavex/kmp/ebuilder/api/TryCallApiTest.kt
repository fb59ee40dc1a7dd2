/*
 * Checks how tryCallApi turns each kind of outcome into an ApiResponse. An HTTP error from a real
 * EbuilderApi call keeps its status and the server's message, with a null body. Any other
 * exception gives a response with every field empty. Coroutine cancellation must pass through
 * instead of becoming a response.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.stubs.ebuilder.EbuilderStub
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class TryCallApiTest {
    private val stub = EbuilderStub()
    private val port = stub.start(0)

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun httpErrorOfTheApiKeepsStatusAndMessage() = runBlocking<Unit> {
        val credentials = CredentialsService(object : SecureStorage {
            private val values = HashMap<String, String?>()
            override fun get(key: String) = values[key]
            override fun set(key: String, value: String?) { values[key] = value }
            override fun remove(key: String) { values.remove(key) }
        })
        val api = EbuilderApi(ApiConfiguration("http://127.0.0.1:$port/api/"), credentials)
        val basic = "Basic " + Base64.getEncoder().encodeToString("demo:demo".toByteArray())
        val auth = tryCallApi { api.login.login(basic, "demo", "ACC-1") }.body() as AuthResponse.Success
        // Tokens must be stored so the request passes authentication and reaches the stub's
        // account-membership check.
        credentials.saveTokens(auth.securityToken, auth.refreshToken, auth.offlineToken, auth.jwt ?: "")

        // The stand-in answers 403 for an account the user is not a member of.
        val response = tryCallApi { api.project.getProjects(auth.userId, "ACC-2", null, null, null) }
        assertFalse(response.isSuccessful)
        assertNull(response.body())
        // The status is kept as a Ktor HttpStatusCode, so 403 compares equal to
        // HttpStatusCode.Forbidden.
        assertEquals(HttpStatusCode.Forbidden, response.code)
        assertContains(response.message!!, "Not a member of this account")
    }

    /**
     * error() throws an IllegalStateException with no HTTP status, so success is false and the
     * body, code and message are all null.
     */
    @Test
    fun otherFailureHasNoStatusOrMessage() = runBlocking<Unit> {
        val response = tryCallApi<String> { error("connection lost") }
        assertEquals(ApiResponse<String>(false, null, null, null), response)
    }

    /**
     * UNDISPATCHED runs the coroutine at once up to awaitCancellation, so the cancel lands while
     * it is suspended inside tryCallApi. `answered` stays false only if the CancellationException
     * is rethrown rather than returned as a failed response.
     */
    @Test
    fun cancelledCallIsNotTurnedIntoAFailedResponse() = runBlocking<Unit> {
        var answered = false
        val call = launch(start = CoroutineStart.UNDISPATCHED) { tryCallApi<String> { awaitCancellation() }; answered = true }
        call.cancelAndJoin()
        assertFalse(answered, "a cancelled call came back as a failed response")
    }
}
