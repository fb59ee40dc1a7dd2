package com.welvavex.kmp.ebuilder.api

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respondError
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class TryCallApiTest {
    @Test
    fun httpErrorKeepsStatusAndMessage() = runBlocking<Unit> {
        val client = HttpClient(MockEngine { respondError(HttpStatusCode.NotFound, "gone") }) { expectSuccess = true }
        val response = tryCallApi { client.get("http://127.0.0.1/x") }
        assertFalse(response.isSuccessful)
        assertNull(response.body())
        assertEquals(HttpStatusCode.NotFound, response.code)
        assertNotNull(response.message)
    }

    @Test
    fun otherFailureHasNoStatusOrMessage() = runBlocking<Unit> {
        val response = tryCallApi<String> { error("connection lost") }
        assertEquals(ApiResponse<String>(false, null, null, null), response)
    }
}
