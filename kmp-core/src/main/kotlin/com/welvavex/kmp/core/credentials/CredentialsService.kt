/*
 * Keeps user credentials, tokens, account, project, session and OAuth values in an injected
 * SecureStorage and holds none of them in memory. Every property getter reads storage on each
 * access and every setter writes straight through, so values survive across instances that share
 * the same storage. The save methods write a related group of keys together, while logout,
 * clearProjectInfo and the biometric, Cityworks and OAuth clear methods drop groups again. Values
 * stored under keys that no method removes, such as the ArcGIS license, stay in storage until they
 * are overwritten.
 */
package com.welvavex.kmp.core.credentials

import java.util.UUID

/**
 * Service for managing user credentials and security tokens,
 * using SecureStorage for cross-platform secure storage
 */
class CredentialsService(
    private val secureStorage: SecureStorage
) : CredentialsServiceInterface {

    // Key constants used in SecureStorage
    companion object {
        /**
         * These strings are the actual storage keys, so changing any value orphans data already
         * saved under the old one.
         */
        private const val SECURITY_TOKEN_KEY = "SECURITY_TOKEN"
        private const val OFFLINE_TOKEN_KEY = "OFFLINE_TOKEN"
        private const val REFRESH_TOKEN_KEY = "REFRESH_TOKEN"
        private const val JWT_TOKEN_KEY = "JWT_TOKEN"
        private const val USER_ID_KEY = "USER_ID"
        private const val USER_NAME_KEY = "USER_NAME_KEY"
        private const val USER_PASSWORD_KEY = "USER_PASSWORD"
        private const val BIOMETRIC_USERNAME_KEY = "BIOMETRIC_USERNAME_KEY"
        private const val BIOMETRIC_PASSWORD_KEY = "BIOMETRIC_PASSWORD_KEY"
        private const val BIOMETRIC_USER_ID_KEY = "BIOMETRIC_USER_ID_KEY"
        private const val USED_CREDENTIALS_MANAGER_KEY = "USED_CREDENTIALS_MANAGER_KEY"
        private const val ACCOUNT_ID_KEY = "ACCOUNT_ID_KEY"
        private const val ACCOUNT_NAME_KEY = "ACCOUNT_NAME_KEY"
        private const val PROJECT_ID_KEY = "PROJECT_ID_KEY"
        private const val PROJECT_NAME_KEY = "PROJECT_NAME_KEY"
        private const val PROJECT_ROOT_FOLDER_ID_KEY = "PROJECT_ROOT_FOLDER_ID_KEY"
        private const val REGION_KEY = "REGION"
        private const val OFFLINE_LOGIN_KEY = "OFFLINE_LOGIN_KEY"
        private const val SESSION_ID_KEY = "SESSION_ID"
        private const val CITYWORKS_EMPLOYEE_ID = "CITYWORKS_EMPLOYEE_ID"
        private const val CITYWORKS_EMPLOYEE_LOGIN_NAME = "CITYWORKS_EMPLOYEE_LOGIN_NAME"
        private const val CITYWORKS_ORG_ID = "CITYWORKS_ORG_ID"
        private const val CITYWORKS_USER_ID = "CITYWORKS_USER_ID"
        private const val ARCGIS_USER_LICENSE = "ARCGIS_USER_LICENSE"
        private const val OAUTH_USER_NAME_KEY = "OAUTH_USER_NAME_KEY"
        private const val OAUTH_ID_TOKEN_KEY = "OAUTH_ID_TOKEN_KEY"
    }

    /**
     * Tokens are read-only here; saveTokens is the only method that writes them, and logout
     * removes all four.
     */
    override val securityToken: String? get() = secureStorage.get(SECURITY_TOKEN_KEY)
    override val offlineToken: String? get() = secureStorage.get(OFFLINE_TOKEN_KEY)
    override val refreshToken: String? get() = secureStorage.get(REFRESH_TOKEN_KEY)
    override val jwt: String? get() = secureStorage.get(JWT_TOKEN_KEY)
    /**
     * Writable properties hand the assigned value, null included, straight to SecureStorage.set
     * with no checks.
     */
    override var userId: String?
        get() = secureStorage.get(USER_ID_KEY)
        set(value) { secureStorage.set(USER_ID_KEY, value) }
    /**
     * Uses the same key as saveCredentials, so a later call to either one replaces the other's
     * value.
     */
    override var userName: String?
        get() = secureStorage.get(USER_NAME_KEY)
        set(value) { secureStorage.set(USER_NAME_KEY, value) }

    // Password is read from storage on each access
    override val password: String? get() = secureStorage.get(USER_PASSWORD_KEY)

    override var accountId: String?
        get() = secureStorage.get(ACCOUNT_ID_KEY)
        set(value) { secureStorage.set(ACCOUNT_ID_KEY, value) }
    override var accountName: String?
        get() = secureStorage.get(ACCOUNT_NAME_KEY)
        set(value) { secureStorage.set(ACCOUNT_NAME_KEY, value) }
    override var projectId: String?
        get() = secureStorage.get(PROJECT_ID_KEY)
        set(value) { secureStorage.set(PROJECT_ID_KEY, value) }
    override var projectRootFolderId: String?
        get() = secureStorage.get(PROJECT_ROOT_FOLDER_ID_KEY)
        set(value) { secureStorage.set(PROJECT_ROOT_FOLDER_ID_KEY, value) }
    override var projectName: String?
        get() = secureStorage.get(PROJECT_NAME_KEY)
        set(value) { secureStorage.set(PROJECT_NAME_KEY, value) }
    /**
     * Lets callers store any session ID directly, besides the random one from saveSessionId and
     * the empty one from clearSessionId.
     */
    override var sessionId: String?
        get() = secureStorage.get(SESSION_ID_KEY)
        set(value) { secureStorage.set(SESSION_ID_KEY, value) }
    /**
     * Reads and writes CITYWORKS_EMPLOYEE_ID; removeCityworksEmployeeId clears it together with
     * the login name.
     */
    override var cityworksEmployeeSid: String?
        get() = secureStorage.get(CITYWORKS_EMPLOYEE_ID)
        set(value) { secureStorage.set(CITYWORKS_EMPLOYEE_ID, value) }
    override var cityworksEmployeeLoginName: String?
        get() = secureStorage.get(CITYWORKS_EMPLOYEE_LOGIN_NAME)
        set(value) { secureStorage.set(CITYWORKS_EMPLOYEE_LOGIN_NAME, value) }
    override var cityworksOrgId: String?
        get() = secureStorage.get(CITYWORKS_ORG_ID)
        set(value) { secureStorage.set(CITYWORKS_ORG_ID, value) }
    override var cityworksUserId: String?
        get() = secureStorage.get(CITYWORKS_USER_ID)
        set(value) { secureStorage.set(CITYWORKS_USER_ID, value) }

    // Biometric credentials
    override val biometricUserName: String? get() = secureStorage.get(BIOMETRIC_USERNAME_KEY)
    /**
     * Like the biometric user name, these are read-only: saveBiometricCredentials writes all three
     * and clearBiometricCredentials resets all three.
     */
    override val biometricPassword: String? get() = secureStorage.get(BIOMETRIC_PASSWORD_KEY)
    override val biometricUserId: String? get() = secureStorage.get(BIOMETRIC_USER_ID_KEY)

    override var arcgisUserLicense: String?
        get() = secureStorage.get(ARCGIS_USER_LICENSE)
        set(value) { secureStorage.set(ARCGIS_USER_LICENSE, value) }

    /**
     * Only removeOAuthUsername removes this value; logout leaves it in place.
     */
    override var oAuthUserName: String?
        get() = secureStorage.get(OAUTH_USER_NAME_KEY)
        set(value) { secureStorage.set(OAUTH_USER_NAME_KEY, value) }

    /**
     * clearOAuthInfo removes this token along with the caller-named entry.
     */
    override var oAuthIdToken: String?
        get() = secureStorage.get(OAUTH_ID_TOKEN_KEY)
        set(value) { secureStorage.set(OAUTH_ID_TOKEN_KEY, value) }

    /**
     * Saves authentication credentials securely
     */
    override fun saveCredentials(userId: String, userName: String, password: String) {
        // userId and userName go under the same keys as the userId and userName properties, so
        // those properties show this call's values right away.
        secureStorage.set(USER_ID_KEY, userId)
        secureStorage.set(USER_NAME_KEY, userName)
        secureStorage.set(USER_PASSWORD_KEY, password)
    }

    /**
     * Saves authentication tokens securely
     */
    override fun saveTokens(securityToken: String, refreshToken: String, offlineToken: String, jwt: String) {
        // All four tokens are non-null parameters, so they are always replaced together as one
        // set.
        secureStorage.set(SECURITY_TOKEN_KEY, securityToken)
        secureStorage.set(REFRESH_TOKEN_KEY, refreshToken)
        secureStorage.set(OFFLINE_TOKEN_KEY, offlineToken)
        secureStorage.set(JWT_TOKEN_KEY, jwt)
    }

    /**
     * Each call replaces the previous ID with a new random UUID string of 36 characters in
     * 8-4-4-4-12 hex groups.
     */
    override fun saveSessionId() {
        // Store a random UUID as the session ID
        secureStorage.set(SESSION_ID_KEY, UUID.randomUUID().toString())
    }

    override fun clearSessionId() {
        // Writes an empty string instead of removing the key, so sessionId afterwards reads as
        // empty, whereas logout removes the key.
        secureStorage.set(SESSION_ID_KEY, "")
    }

    /**
     * Saves biometric credentials securely
     */
    override fun saveBiometricCredentials(username: String, password: String, userId: String) {
        // Parameter order is username, password, userId, unlike saveCredentials, which takes
        // userId first; callers must match it.
        secureStorage.set(BIOMETRIC_USERNAME_KEY, username)
        secureStorage.set(BIOMETRIC_PASSWORD_KEY, password)
        secureStorage.set(BIOMETRIC_USER_ID_KEY, userId)
    }
    override fun clearBiometricCredentials() {
        // Clears by writing null through set, where the other clear methods call remove.
        secureStorage.set(BIOMETRIC_USERNAME_KEY, null)
        secureStorage.set(BIOMETRIC_PASSWORD_KEY, null)
        secureStorage.set(BIOMETRIC_USER_ID_KEY, null)
    }

    override fun logout(){
        // Removes identity, tokens, project and account details, OFFLINE_LOGIN_KEY and the session
        // ID; biometric, Cityworks, OAuth and license values are not touched here and have their
        // own methods or stay stored.
        secureStorage.remove(USER_ID_KEY)
        secureStorage.remove(USER_NAME_KEY)
        secureStorage.remove(SECURITY_TOKEN_KEY)
        secureStorage.remove(OFFLINE_TOKEN_KEY)
        secureStorage.remove(REFRESH_TOKEN_KEY)
        secureStorage.remove(JWT_TOKEN_KEY)
        secureStorage.remove(PROJECT_ID_KEY)
        secureStorage.remove(PROJECT_NAME_KEY)
        secureStorage.remove(PROJECT_ROOT_FOLDER_ID_KEY)
        secureStorage.remove(ACCOUNT_ID_KEY)
        secureStorage.remove(ACCOUNT_NAME_KEY)
        secureStorage.remove(OFFLINE_LOGIN_KEY)
        secureStorage.remove(SESSION_ID_KEY)
    }

    override fun removeCityworksEmployeeId(){
        // Only the employee ID and login name are removed; the Cityworks org and user IDs stay
        // stored.
        secureStorage.remove(CITYWORKS_EMPLOYEE_ID)
        secureStorage.remove(CITYWORKS_EMPLOYEE_LOGIN_NAME)
    }
    override fun removeOAuthUsername(){
        secureStorage.remove(OAUTH_USER_NAME_KEY)
    }
    override fun clearOAuthInfo(key: String){
        // The first key is chosen by the caller and should match the one passed to
        // persistOAuthToken; the fixed ID token key is removed every time.
        secureStorage.remove(key)
        secureStorage.remove(OAUTH_ID_TOKEN_KEY)
    }
    override fun persistOAuthToken(tokenInfo: String, key: String){
        // The key comes from the caller, so any name works, including one of the fixed companion
        // keys; getOAuthTokenForKey and clearOAuthInfo reach the same entry by that key.
        secureStorage.remove(key)
        secureStorage.set(key, tokenInfo)
    }
    override fun getOAuthTokenForKey(key: String): String? = secureStorage.get(key)


    override fun clearProjectInfo(){
        // Removes the same three project keys that logout removes, but leaves login, token and
        // account data in place.
        secureStorage.remove(PROJECT_ROOT_FOLDER_ID_KEY)
        secureStorage.remove(PROJECT_NAME_KEY)
        secureStorage.remove(PROJECT_ID_KEY)
    }
}
