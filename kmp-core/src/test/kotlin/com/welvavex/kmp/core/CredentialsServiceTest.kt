/*
 * Tests CredentialsService over an in-memory SecureStorage to show which values logout() and
 * clearOAuthInfo() remove and which they keep. Each test builds its service on the shared storage
 * field. A second service built on the same storage therefore reads whatever the first one wrote,
 * and the first test relies on that.
 */
package com.welvavex.kmp.core

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CredentialsServiceTest {
    /**
     * A set with null stores a null entry instead of removing the key, so get returns null either
     * way.
     */
    private class MemoryStorage : SecureStorage {
        val values = mutableMapOf<String, String?>()
        override fun get(key: String) = values[key]
        override fun set(key: String, value: String?) { values[key] = value }
        override fun remove(key: String) { values.remove(key) }
    }

    private val storage = MemoryStorage()

    @Test
    fun signInIsStoredAndLogoutClearsOnlyTheSession() {
        val credentials = CredentialsService(storage)
        credentials.saveCredentials("u1", "ana", "secret")
        credentials.saveTokens("security", "refresh", "offline", "jwt")
        credentials.projectId = "p1"
        credentials.saveBiometricCredentials("ana", "secret", "u1")
        credentials.oAuthUserName = "Ana"
        credentials.persistOAuthToken("{token}", "OAuth-Key")
        credentials.saveSessionId()
        // Only the length of the new session id is checked, not its content.
        assertEquals(36, credentials.sessionId?.length)

        credentials.logout()

        listOf(credentials.userId, credentials.userName, credentials.securityToken, credentials.jwt,
            credentials.projectId, credentials.sessionId).forEach { assertNull(it) }
        // After logout the biometric user name, the OAuth user name and the OAuth token under its
        // key are all still readable.
        assertEquals("ana", credentials.biometricUserName)
        assertEquals("Ana", credentials.oAuthUserName)
        assertEquals("{token}", credentials.getOAuthTokenForKey("OAuth-Key"))
        // The password is read from storage on each access, so the saved one is seen at once.
        assertEquals("secret", credentials.password)
        // A new service on the same storage reads the same password, so the password outlives both
        // logout and the instance.
        assertEquals("secret", CredentialsService(storage).password)
    }

    @Test
    fun clearingOAuthInfoDropsTheTokenAndIdTokenButKeepsTheUserName() {
        val credentials = CredentialsService(storage)
        credentials.persistOAuthToken("{a}", "Map-OAuth-Key")
        // The second persist under the same key replaces the first, as the assertion below
        // confirms.
        credentials.persistOAuthToken("{b}", "Map-OAuth-Key")
        credentials.oAuthIdToken = "id"
        credentials.oAuthUserName = "Ana"
        assertEquals("{b}", credentials.getOAuthTokenForKey("Map-OAuth-Key"))

        credentials.clearOAuthInfo("Map-OAuth-Key")

        assertNull(credentials.getOAuthTokenForKey("Map-OAuth-Key"))
        assertNull(credentials.oAuthIdToken)
        assertEquals("Ana", credentials.oAuthUserName)
        credentials.clearSessionId()
        // After clearSessionId the id reads as an empty string, while after logout it reads as
        // null.
        assertEquals("", credentials.sessionId)
    }
}
