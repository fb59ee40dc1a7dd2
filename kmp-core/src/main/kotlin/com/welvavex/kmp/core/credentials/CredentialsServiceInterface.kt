/*
 * Declares the contract for holding a signed-in user's credentials and context: tokens, user,
 * account and project identifiers, biometric login values, a session id, Cityworks and ArcGIS
 * fields, and OAuth token entries stored under caller-chosen keys. Tokens, password and biometric
 * values are read-only here and can be written only through the save methods, while identifiers
 * such as account, project and session are directly assignable.
 */
package com.welvavex.kmp.core.credentials

interface CredentialsServiceInterface {
    val securityToken: String?
    val refreshToken: String?
    val offlineToken: String?
    val jwt: String?

    var userId: String?
    var userName: String?
    val password: String?

    var accountId: String?
    var accountName: String?

    var projectId: String?
    var projectRootFolderId: String?
    var projectName: String?

    val biometricUserName: String?
    val biometricPassword: String?
    val biometricUserId: String?

    var sessionId: String?

    var cityworksEmployeeSid: String?

    @Suppress("Unused")
    var cityworksEmployeeLoginName: String?

    var cityworksOrgId: String?
    var cityworksUserId: String?
    var arcgisUserLicense: String?

    var oAuthUserName: String?
    var oAuthIdToken: String?

    fun saveCredentials(userId: String, userName: String, password: String)

    /**
     * All four tokens are required together, none nullable, so a caller cannot update just one of
     * them.
     */
    fun saveTokens(
        securityToken: String,
        refreshToken: String,
        offlineToken: String,
        jwt: String,
    )

    fun saveSessionId()
    fun clearSessionId()

    fun saveBiometricCredentials(
        username: String,
        password: String,
        userId: String,
    )

    fun clearBiometricCredentials()
    fun logout()
    fun clearProjectInfo()
    fun removeCityworksEmployeeId()

    @Suppress("Unused")
    fun removeOAuthUsername()
    fun clearOAuthInfo(key: String)
    fun persistOAuthToken(
        tokenInfo: String,
        key: String,
    )

    fun getOAuthTokenForKey(key: String): String?
}
