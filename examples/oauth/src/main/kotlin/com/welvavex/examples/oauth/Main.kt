package com.welvavex.examples.oauth

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.TID_OAUTH_STORAGE_KEY
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import com.welvavex.kmp.oauth.di.oAuthModule
import com.welvavex.stubs.oauth.OAuthServer
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.net.HttpURLConnection
import java.net.URI
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.koin.core.context.startKoin
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import unnamed.tokenStoreWithKey

/** Keeps the tokens for this run only, so the example writes nothing into the user's key store. */
class RunStorage : SecureStorage {
    private val values = mutableMapOf<String, String?>()
    override fun get(key: String) = values[key]
    override fun set(key: String, value: String?) { values[key] = value }
    override fun remove(key: String) { values.remove(key) }
}

/**
 * For a machine with no desktop browser (a server, CI): opens the authorize page itself, as the
 * browser would, and takes the code from where the server sends it back.
 */
class NoBrowser : AuthorizationInterface {
    override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> {
        val page = URI(baseUrl).toURL().openConnection() as HttpURLConnection
        try {
            page.instanceFollowRedirects = false
            val back = URI(page.getHeaderField("Location"))
            val query = back.query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            return query["code"]?.let { Result.success(RedirectResult(it, true)) } ?: Result.failure(Exception("cancelled"))
        } finally {
            page.disconnect()
        }
    }
}

/**
 * Signs in with the PKCE authorization-code flow against the stand-in authorization server, the way
 * the host's login screen does, and shows the stored token.
 */
fun main() {
    val server = OAuthServer().start()
    val config = GenericAuthConfig().apply {
        tokenStoreKey = TID_OAUTH_STORAGE_KEY
        clientId = "field-app"
        baseUrl = server.baseUrl
    }
    val canBrowse = !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() &&
        Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)
    val host = module {
        single<SecureStorage> { RunStorage() }
        // With a desktop browser the library's own callback server on localhost:61106 catches the code.
        if (!canBrowse) single<AuthorizationInterface> { NoBrowser() }
    }
    val koin = startKoin { modules(oAuthModule(), host) }.koin

    runBlocking {
        val flow = koin.get<AuthorizationGrantWithPKCE> { parametersOf(config) }
        val response = flow.authenticate { progress, _ -> println(progress) }
        println("Sign-in: ${response.status} ${response.data.orEmpty()}")
        val credentials = koin.get<CredentialsServiceInterface>()
        val token = credentials.tokenStoreWithKey(config.tokenStoreKey)
        println("Stored token for ${credentials.oAuthUserName}: ${token?.accessToken?.take(8)}..., expires at ${token?.accessTokenExpiry} (epoch s)")
    }
    server.stop()
    exitProcess(0)
}
