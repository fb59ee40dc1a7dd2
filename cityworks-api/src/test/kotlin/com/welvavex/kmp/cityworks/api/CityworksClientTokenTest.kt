/*
 * Checks that login stores the returned token and that later calls send it as a Bearer header. It
 * also checks that a failed login stores nothing and that a header passed to a call is not
 * replaced. The shared server answers by path and body, and tests read server.requests in call
 * order.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.models.authentication.GISIntegrationRequest
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CityworksClientTokenTest {

    private fun server() = MockServer { request ->
        when {
            // The match is on the serialized body text, so it relies on the JSON having no spaces
            // around the colon. This branch must stay above the plain Authenticate branch, or
            // every login would get the failure reply.
            request.path.endsWith("/Authenticate") && request.body.contains("\"Password\":\"right\"") ->
                json("""{"Status":0,"Value":{"Token":"tok-1","LoginName":"planner","EmployeeSid":12}}""")
            request.path.endsWith("/Authenticate") ->
                json("""{"Status":3,"Message":"Invalid login","Value":null}""")
            else -> json("""{"Status":0,"Value":[]}""")
        }
    }

    @Test
    fun loginKeepsTheTokenAndLaterCallsCarryIt() = runBlocking<Unit> {
        val server = server()
        server.client().use { api ->
            val login = api.login("planner", "right")
            assertEquals(12L, login.value?.employeeSid)
            assertEquals("tok-1", api.token)
            api.getWorkOrder().statuses()
            assertEquals("Services/General/Authentication/Authenticate", server.requests[0].path)
            // The login request itself goes out with no Authorization header.
            assertNull(server.requests[0].authorization)
            assertEquals("Bearer tok-1", server.requests[1].authorization)
        }
    }

    @Test
    fun failedLoginKeepsNoToken() = runBlocking<Unit> {
        val server = server()
        server.client().use { api ->
            val login = api.login("planner", "wrong")
            assertEquals(ApiStatusCodes.INVALID_CREDENTIALS, login.status)
            assertNull(api.token)
            api.getWorkOrder().statuses()
            // requests[1] is the statuses call made after the failed login.
            assertNull(server.requests[1].authorization)
        }
    }

    @Test
    fun anAuthorizationHeaderTheCallSetsIsKept() = runBlocking<Unit> {
        val server = server()
        server.client().use { api ->
            api.login("planner", "right")
            api.getTidIntegration().fetchGisIntegrations(GISIntegrationRequest(), "Bearer tid-token")
            assertEquals("Services/GIS/GisIntegration/Assignments", server.requests[1].path)
            // The header passed to the call wins over the token stored by login.
            assertEquals("Bearer tid-token", server.requests[1].authorization)
        }
    }
}
