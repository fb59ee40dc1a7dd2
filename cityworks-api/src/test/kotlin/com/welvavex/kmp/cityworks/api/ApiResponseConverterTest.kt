/*
 * Checks how the client turns each reply into an ApiResponse. A status and messages carried in the
 * JSON body are kept even when the HTTP status is an error, and warnings are used when there are
 * no errors. An unreadable body becomes an ERROR response, other return types fail as usual, and
 * transport exceptions reach the caller unchanged. Each test builds a MockServer with one fixed
 * reply and closes the client with use.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiRequest
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ApiResponseConverterTest {

    @Test
    fun errorStatusInTheBodyIsReturnedWithItsMessages() = runBlocking<Unit> {
        // The reply is an HTTP 500, yet the test expects the JSON body to be read and its Status
        // kept.
        val server = MockServer {
            json(
                """{"Status":1,"Message":"failed","ErrorMessages":[{"MessageType":1,"Code":5,"DisplayText":"No such work order"}],"Value":null}""",
                HttpStatusCode.InternalServerError,
            )
        }
        server.client().use { api ->
            val response = api.getWorkOrder().statuses()
            assertEquals(ApiStatusCodes.ERROR, response.status)
            assertNull(response.value)
            // The DisplayText of the single error message is what comes back.
            assertEquals("No such work order", getErrorOrWarningMessages(response))
        }
    }

    @Test
    fun warningsAreUsedWhenThereAreNoErrors() = runBlocking<Unit> {
        val server = MockServer {
            json("""{"Status":0,"WarningMessages":[{"MessageType":2,"Code":1,"DisplayText":"Partly done"}],"Value":[]}""")
        }
        server.client().use { api ->
            assertEquals("Partly done", getErrorOrWarningMessages(api.getWorkOrder().priorities()))
        }
    }

    @Test
    fun unreadableBodyBecomesAnErrorResponse() = runBlocking<Unit> {
        // HTML is served as application/json, so decoding fails after the request itself
        // succeeded.
        val server = MockServer { json("<html>proxy error</html>") }
        server.client().use { api ->
            val response = api.getInspection().statuses()
            assertEquals(ApiStatusCodes.ERROR, response.status)
            assertNull(response.value)
            // Only a non-empty message is required; its exact wording is not checked.
            assertTrue(response.message!!.isNotEmpty())
        }
    }

    @Test
    fun typesOtherThanApiResponseAreLeftToKtorfit() = runBlocking<Unit> {
        // CodesApi.byCodeType returns its own response type: a broken body is not turned into a status.
        val server = MockServer { json("not json") }
        server.client().use { api ->
            assertFailsWith<Exception> { api.getCodes().byCodeType(ByCodeTypeApiRequest()) }
        }
    }

    @Test
    fun transportFailuresAreRethrown() {
        // The engine throws instead of replying, which the client sees as a transport failure.
        val server = MockServer { throw IOException("connection reset") }
        server.client().use { api ->
            val error = assertFailsWith<IOException> { runBlocking { api.getWorkOrder().statuses() } }
            assertEquals("connection reset", error.message)
        }
    }
}
