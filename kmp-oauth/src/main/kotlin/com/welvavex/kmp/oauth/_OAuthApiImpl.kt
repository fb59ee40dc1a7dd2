/*
 * Implements OAuthApi over a Ktor HttpClient. Each method builds one request from the base URL and
 * the URL-encoded path, and attaches its arguments as query parameters, form fields or headers. It
 * then hands the request to the converter helper, which sends it and turns the response into the
 * declared return type. No state is shared beyond the constructor's base URL, client and helper,
 * so the methods can be called in any order.
 */
package com.welvavex.kmp.oauth

import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.http.Parameters
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom

import kotlinx.serialization.json.JsonPrimitive

@de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
public class _OAuthApiImpl(
  private val _baseUrl: String,
  private val _httpClient: io.ktor.client.HttpClient,
  private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
) : com.welvavex.kmp.oauth.OAuthApi {
  /**
   * Exchanges an authorization code by sending all four values in the query string, so this POST
   * carries no body.
   */
  public override suspend fun getAccessToken(
    path: String,
    clientId: String,
    code: String,
    redirectUri: String,
    grantType: String
  ): com.welvavex.kmp.oauth.OAuthTokenInfo = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("POST")
    url {
        // Plain concatenation adds no slash, so the base URL must end with one or the path must
        // start with one: base "x/" plus "oauth/token" gives "x/oauth/token". encodeURLPath
        // escapes characters such as spaces but keeps slashes, so "a b/c" becomes "a%20b/c".
        takeFrom(_baseUrl + path.encodeURLPath())

        clientId?.let {
            parameter("client_id", it)
        }
        code?.let {
            parameter("code", it)
        }
        redirectUri?.let {
            parameter("redirect_uri", it)
        }
        grantType?.let {
            parameter("grant_type", it)
        }
    }
  
  }

  /**
   * Unlike getAccessToken, the refresh grant sends its values as a URL-encoded form body rather
   * than as query parameters.
   */
  public override suspend fun refreshAccessToken(
    path: String,
    clientId: String,
    refreshToken: String,
    grantType: String
  ): com.welvavex.kmp.oauth.OAuthRefreshTokenInfo = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("POST")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        }
    headers {
        append("Content-Type", "application/x-www-form-urlencoded")
    }
    setBody(FormDataContent(Parameters.build {
        clientId?.let { append("client_id", it) }
        refreshToken?.let { append("refresh_token", it) }
        grantType?.let { append("grant_type", it) }
    }))
  
  }

  /**
   * Sends a GET in which username, password, referer and f all travel as query parameters.
   */
  public override suspend fun getOAuthAccessTokenForTests(
    path: String,
    username: String,
    password: String,
    referer: String,
    `f`: String
  ): com.welvavex.kmp.oauth.GenericTokenInfo = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("GET")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        username?.let {
            parameter("username", it)
        }
        password?.let {
            parameter("password", it)
        }
        referer?.let {
            parameter("referer", it)
        }
        `f`?.let {
            parameter("f", it)
        }
    }
  
  }

  /**
   * Exchanges a PKCE code through eight form fields, of which tenantDomain is the only camel-case
   * name; the URL gets no query parameters.
   */
  public override suspend fun getAccessTokenForPKCE(
    path: String,
    grantType: String,
    code: String,
    tenantDomain: String,
    redirectUri: String,
    clientId: String,
    codeVerifier: String,
    codeChallenge: String,
    codeChallengeMethod: String
  ): com.welvavex.kmp.oauth.OAuthGenericTokenInfo = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("POST")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        }
    headers {
        append("Content-Type", "application/x-www-form-urlencoded")
    }
    setBody(FormDataContent(Parameters.build {
        grantType?.let { append("grant_type", it) }
        code?.let { append("code", it) }
        tenantDomain?.let { append("tenantDomain", it) }
        redirectUri?.let { append("redirect_uri", it) }
        clientId?.let { append("client_id", it) }
        codeVerifier?.let { append("code_verifier", it) }
        codeChallenge?.let { append("code_challenge", it) }
        codeChallengeMethod?.let { append("code_challenge_method", it) }
    }))
  
  }

  /**
   * Uses the same form layout as getAccessTokenForPKCE, but drops code, tenantDomain and
   * redirect_uri and adds refresh_token.
   */
  public override suspend fun getRefreshTokenForPKCE(
    path: String,
    grantType: String,
    refreshToken: String,
    clientId: String,
    codeVerifier: String,
    codeChallenge: String,
    codeChallengeMethod: String
  ): com.welvavex.kmp.oauth.OAuthGenericTokenInfo = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("POST")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        }
    headers {
        append("Content-Type", "application/x-www-form-urlencoded")
    }
    setBody(FormDataContent(Parameters.build {
        grantType?.let { append("grant_type", it) }
        refreshToken?.let { append("refresh_token", it) }
        clientId?.let { append("client_id", it) }
        codeVerifier?.let { append("code_verifier", it) }
        codeChallenge?.let { append("code_challenge", it) }
        codeChallengeMethod?.let { append("code_challenge_method", it) }
    }))
  
  }

  /**
   * Posts with no body: integration_name is the only query parameter, map supplies extra headers,
   * and the reply is read as a flat map of JSON primitives keyed by field name.
   */
  public override suspend fun getIntegrationToken(
    path: String,
    integrationName: String,
    map: Map<String, String>
  ): Map<String, JsonPrimitive> = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("POST")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        integrationName?.let {
            parameter("integration_name", it)
        }
    }
    headers {
        // Caller headers go in first; append adds a value instead of replacing one, so an Accept
        // or Content-Type key in map is sent alongside the fixed values.
        map?.forEach { (k, v) -> append(k, v) }
        append("Accept", "text/plain")
        append("Content-Type", "application/json")
    }
  
  }

  /**
   * Handles headers the same way as getIntegrationToken, but as a GET with no query parameters.
   */
  public override suspend fun getUserInfo(
    path: String,
    map: Map<String, String>
  ): Map<String, JsonPrimitive> = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("GET")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
                }
    headers {
        map?.forEach { (k, v) -> append(k, v) }
        append("Accept", "text/plain")
        append("Content-Type", "application/json")
    }
  
  }

  /**
   * Passes the ID token as id_token_hint; the result is typed Any, so callers get whatever the
   * helper converts the response into.
   */
  public override suspend fun logOut(path: String, idToken: String): Any = _helper.suspendRequest(_httpClient) {
    method = io.ktor.http.HttpMethod.parse("GET")
    url {
        takeFrom(_baseUrl + path.encodeURLPath())
        idToken?.let {
            parameter("id_token_hint", it)
        }
    }
    headers {
        append("Accept", "text/plain")
        append("Content-Type", "application/json")
    }
  
  }

}
