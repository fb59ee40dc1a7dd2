/*
 * Tests EbuilderGisApi against the EbuilderStub's /gis/ routes. gisFor first logs in through
 * EbuilderApi at /api/ and saves the returned tokens, jwt included. It then builds the GIS client
 * on the same CredentialsService, so both clients share one token store. One test takes a location
 * through create, find, update and delete. The other shows that a 204 answer comes back from
 * tryCallApi as a failure.
 */
package com.welvavex.kmp.ebuilder.gis.api

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.gis.api.models.LOCATION_TYPE_PROJECT
import com.welvavex.kmp.ebuilder.gis.api.models.Location
import com.welvavex.stubs.ebuilder.EbuilderStub
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import com.welvavex.kmp.ebuilder.api.ApiConfiguration as EbuilderConfiguration

/** EbuilderGisApi against the e-Builder stand-in, with the jwt of an e-Builder login. */
class EbuilderGisApiTest {
    private val stub = EbuilderStub()
    private val port = stub.start(0)

    @AfterTest
    fun stop() = stub.stop()

    /**
     * Logs in anew on each call, using the user name as its own password ("demo:demo"). The cast
     * and `auth.jwt!!` throw if the login fails or returns no jwt.
     */
    private suspend fun gisFor(user: String, accountId: String): EbuilderGisApi {
        val credentials = CredentialsService(object : SecureStorage {
            private val values = HashMap<String, String?>()
            override fun get(key: String) = values[key]
            override fun set(key: String, value: String?) { values[key] = value }
            override fun remove(key: String) { values.remove(key) }
        })
        val basic = "Basic " + Base64.getEncoder().encodeToString("$user:$user".toByteArray())
        val ebuilder = EbuilderApi(EbuilderConfiguration("http://127.0.0.1:$port/api/"), credentials)
        val auth = ebuilder.login.login(basic, user, accountId) as AuthResponse.Success
        credentials.saveTokens(auth.securityToken, auth.refreshToken, auth.offlineToken, auth.jwt!!)
        // This ApiConfiguration is the GIS package's own class; the e-Builder one is imported
        // under the alias EbuilderConfiguration.
        return EbuilderGisApi(ApiConfiguration("http://127.0.0.1:$port/gis/"), credentials)
    }

    @Test
    fun locationsAreCreatedFoundUpdatedAndDeleted() = runBlocking<Unit> {
        val gis = gisFor("demo", "ACC-1").gis
        // The id of 0 is only a placeholder; the server assigns the real id, so the found location
        // equals `point.copy(id = id)`.
        val point = Location(0, "POINT(1 2)", "P-100", LOCATION_TYPE_PROJECT, name = "Bridge")
        val id = gis.createLocation(point)
        assertEquals(listOf(point.copy(id = id)), gis.getLocation("P-100", LOCATION_TYPE_PROJECT))
        gis.updateLocation(id, point.copy(location = "POINT(3 4)"))
        assertEquals("POINT(3 4)", gis.getLocation("P-100", LOCATION_TYPE_PROJECT).single().location)
        // Deleting returns true, and after that the same query returns an empty list.
        assertTrue(gis.deleteLocation(id))
        assertEquals(emptyList(), gis.getLocation("P-100", LOCATION_TYPE_PROJECT))
    }

    /**
     * ACC-1 has the default map MAP-1. For user "field" on ACC-2 the server answers 204, and the
     * response is reported as not successful with HttpStatusCode.NoContent as its code.
     */
    @Test
    fun aNoContentAnswerIsAFailedCall() = runBlocking<Unit> {
        assertEquals("MAP-1", tryCallApi { gisFor("demo", "ACC-1").gis.getAccountMapDefault("ACC-1") }.body()!!.mapId)
        val none = tryCallApi { gisFor("field", "ACC-2").gis.getAccountMapDefault("ACC-2") }
        assertFalse(none.isSuccessful)
        assertEquals(HttpStatusCode.NoContent, none.code)
    }
}
