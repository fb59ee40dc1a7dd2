/*
 * Holds a redirect's code and status; both flags default to false but accept null.
 */
package com.welvavex.kmp.oauth.authorizationgrant

data class RedirectResult(
    val code: String?,
    val status: Boolean?,
    val isLogoutResponse: Boolean? = false,
    val isIntegrationSuccessResponse: Boolean? = false,
)
