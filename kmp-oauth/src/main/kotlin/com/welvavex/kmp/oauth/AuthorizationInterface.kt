/*
 * Contract for obtaining an authorization code through a redirect, wrapped in a Result.
 */
package com.welvavex.kmp.oauth

import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult

interface AuthorizationInterface {
  suspend fun getAuthorizationCode(
    baseUrl: String,
    redirectUri: String,
  ): Result<RedirectResult>
}
