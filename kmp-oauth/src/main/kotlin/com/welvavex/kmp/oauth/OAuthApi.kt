/*
 * Ktorfit service describing the OAuth HTTP calls, where each method takes its endpoint path as
 * the first argument and substitutes it into the route template. Code exchange, refresh and PKCE
 * calls return typed token models. Integration-token and user-info calls return a loose map of
 * JSON primitives and depend on headers the caller supplies. Code exchange sends its parameters in
 * the query string, whereas refresh and both PKCE calls post a form-encoded body. Every result is
 * nullable.
 */
package com.welvavex.kmp.oauth

import de.jensklingenberg.ktorfit.http.Field
import de.jensklingenberg.ktorfit.http.FormUrlEncoded
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.HeaderMap
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query
import kotlinx.serialization.json.JsonPrimitive

interface OAuthApi {
  /**
   * Username and password travel as query parameters on a GET, f defaults to json, and the
   * response decodes into GenericTokenInfo.
   */
  @GET("{getTokenUrl}")
  suspend fun getOAuthAccessTokenForTests(
    @Path("getTokenUrl") path: String,
    @Query("username") username: String = "",
    @Query("password") password: String = "",
    @Query("referer") referer: String = "arcgis&#8226com",
    @Query("f") f: String = "json",
  ): GenericTokenInfo?

  // Exchanges an authorization code for an access token
  @POST("{getTokenPath}")
  suspend fun getAccessToken(
    @Path("getTokenPath") path: String,
    @Query("client_id") clientId: String = "",
    @Query("code") code: String,
    @Query("redirect_uri") redirectUri: String,
    @Query("grant_type") grantType: String = "authorization_code",
  ): OAuthTokenInfo?

  @POST("{getTokenPath}")
  @Headers(
    "Accept: text/plain",
    "Content-Type: application/json",
  )
  /**
   * Caller-supplied headers in map are sent alongside the fixed Accept and Content-Type ones, and
   * the result is a map of JSON primitives keyed by field name.
   */
  suspend fun getIntegrationToken(
    @Path("getTokenPath") path: String,
    @Query("integration_name") integrationName: String,
    @HeaderMap map: Map<String, String>,
  ): Map<String, JsonPrimitive>?

  @GET("{getTokenPath}")
  @Headers(
    "Accept: text/plain",
    "Content-Type: application/json",
  )
  /**
   * Uses the same header arrangement as getIntegrationToken but as a GET with no query, so fields
   * come back as untyped JSON primitives.
   */
  suspend fun getUserInfo(
    @Path("getTokenPath") path: String,
    @HeaderMap map: Map<String, String>,
  ): Map<String, JsonPrimitive>?

  @POST("{getTokenPath}")
  @FormUrlEncoded
  suspend fun refreshAccessToken(
    @Path("getTokenPath") path: String,
    @Field("client_id") clientId: String = "",
    @Field("refresh_token") refreshToken: String,
    @Field("grant_type") grantType: String = "refresh_token",
  ): OAuthRefreshTokenInfo?

  @POST("{getTokenPath}")
  @FormUrlEncoded
  suspend fun getAccessTokenForPKCE(
    @Path("getTokenPath") path: String,
    @Field("grant_type") grantType: String = "authorization_code",
    @Field("code") code: String,
    @Field("tenantDomain") tenantDomain: String = "Welvavex.com",
    @Field("redirect_uri") redirectUri: String,
    @Field("client_id") clientId: String,
    @Field("code_verifier") codeVerifier: String,
    @Field("code_challenge") codeChallenge: String,
    @Field("code_challenge_method") codeChallengeMethod: String = "S256",
  ): OAuthGenericTokenInfo?

  @POST("{getTokenPath}")
  @FormUrlEncoded
  suspend fun getRefreshTokenForPKCE(
    @Path("getTokenPath") path: String,
    @Field("grant_type") grantType: String = "refresh_token",
    @Field("refresh_token") refreshToken: String,
    @Field("client_id") clientId: String,
    @Field("code_verifier") codeVerifier: String,
    @Field("code_challenge") codeChallenge: String,
    @Field("code_challenge_method") codeChallengeMethod: String = "S256",
  ): OAuthGenericTokenInfo?

  @GET("{logOutPath}")
  @Headers(
    "Accept: text/plain",
    "Content-Type: application/json",
  )
  /**
   * The id token is sent as id_token_hint, and the response is typed Any? so its body is not
   * modelled.
   */
  suspend fun logOut(
    @Path("logOutPath") path: String,
    @Query("id_token_hint") idToken: String,
  ): Any?
}
