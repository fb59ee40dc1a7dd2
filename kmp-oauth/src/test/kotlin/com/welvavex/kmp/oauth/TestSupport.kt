/*
 * Test doubles for the OAuth code. MemoryStorage is a SecureStorage backed by a map that tests can
 * read directly. Browser makes the real HTTP request to the authorize URL and records each URL it
 * opens. It does not follow the redirect, and it turns the query of the Location header into a
 * RedirectResult. answering skips the network and returns a fixed result.
 */
package com.welvavex.kmp.oauth

import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder

class MemoryStorage : SecureStorage {
    val values = mutableMapOf<String, String?>()
    override fun get(key: String) = values[key]
    override fun set(key: String, value: String?) { values[key] = value }
    override fun remove(key: String) { values.remove(key) }
}

/** Opens the authorize URL like a browser would and reads where the server sends it back. */
class Browser : AuthorizationInterface {
    val opened = mutableListOf<String>()

    override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> {
        opened += baseUrl
        val connection = URI(baseUrl).toURL().openConnection() as HttpURLConnection
        // Redirects stay unfollowed so the server's Location header can be read; a reply without
        // one fails with "no redirect".
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location") ?: return Result.failure(Exception("no redirect"))
        // Each pair is split at its first '=' and its value is URL-decoded, so code=a%2Bb gives
        // "a+b"; a pair with no '=' maps its whole text to itself.
        val query = URI(location).rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // An error parameter wins over a code, and a missing code gives a RedirectResult holding
        // null.
        return if (query["error"] != null) Result.failure(Exception("cancelled"))
        else Result.success(RedirectResult(query["code"], true))
    }
}

/** A browser whose round trip always ends with [result]. */
fun answering(result: Result<RedirectResult>) = object : AuthorizationInterface {
    override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String) = result
}
