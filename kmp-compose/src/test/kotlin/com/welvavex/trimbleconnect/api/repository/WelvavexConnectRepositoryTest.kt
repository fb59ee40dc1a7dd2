/*
 * Calls WelvavexConnectRepository and WelvavexConnectApi against the model service stub, which is
 * started on a loopback port before each test. setUp points BASE_URL at the stub. tearDown clears
 * the access token, restores the saved base URL and stops the service, because both values are
 * global to the API object. The repository gets an authorization that always fails and a secure
 * storage that keeps nothing, so only a token a test sets can reach the service.
 */
package com.welvavex.trimbleconnect.api.repository

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.stubs.modelservice.ModelService
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** The 3D model views and BCF topics, from the model service stand-in on a free loopback port. */
class WelvavexConnectRepositoryTest {
    private val service = ModelService()
    /**
     * Saved when the test instance is created, before setUp overwrites it.
     */
    private val defaultBaseUrl = WelvavexConnectApi.BASE_URL
    private val repository = WelvavexConnectRepository(
        object : AuthorizationInterface {
            override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> =
                Result.failure(IllegalStateException("no sign-in in this test"))
        },
        CredentialsService(object : SecureStorage {
            override fun get(key: String): String? = null
            override fun set(key: String, value: String?) {}
            override fun remove(key: String) {}
        }),
    )

    @Before
    fun setUp() {
        service.start()
        WelvavexConnectApi.BASE_URL = "http://127.0.0.1:${service.port}/"
    }

    @After
    fun tearDown() {
        WelvavexConnectApi.ACCESS_TOKEN = ""
        WelvavexConnectApi.BASE_URL = defaultBaseUrl
        service.stop()
    }

    @Test
    fun theViewsOfTheUsersProjectsComeWithTheirThumbnails() = runBlocking {
        WelvavexConnectApi.ACCESS_TOKEN = "token"
        // The stub returns the views in this id order, and each one carries non-empty thumbnail
        // bytes.
        val views = repository.getViews().orEmpty()
        assertEquals(listOf("view-101", "view-102", "view-201"), views.map { it.id })
        assertEquals("project-1", views.first().projectId)
        assertTrue(views.all { (it.thumbnailByteArray?.size ?: 0) > 0 })
    }

    @Test
    fun aRefusedTokenAsksForANewSignIn() {
        // This test sets no token, and tearDown clears the token to empty after every test, so the
        // refusal surfaces as WelvavexConnectTokenExpiredException.
        assertFailsWith<WelvavexConnectTokenExpiredException> { runBlocking { repository.getViews() } }
    }

    @Test
    fun aBcfTopicRaisedForARecordIsKeptAtTheAddressReturned() = runBlocking {
        WelvavexConnectApi.ACCESS_TOKEN = "token"
        // createBcfTopic returns the address of the new topic; reading that address without a
        // token shows the stored reference id.
        val url = assertNotNull(WelvavexConnectApi.createBcfTopic("WT-RFI", "RFI-0001"))
        val topic = HttpClient(CIO).use { it.get(url).bodyAsText() }
        assertTrue(topic.contains("\"referenceId\":\"RFI-0001\""), topic)
    }
}
