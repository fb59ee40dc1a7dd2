// Stand-in for the OAuth 2.0 authorization server that kmp-oauth signs in against (the identity
// service, and the map portal's older authorization-code endpoints). One signed-in user, any client
// id; it approves every authorization request at once, so a browser (or a test) that opens the
// authorize URL is redirected straight back with a code. Codes, PKCE challenges, tokens and
// integration grants are checked for real and kept in memory: a code asked for with a PKCE challenge
// is redeemed only with its verifier, one asked for without is a plain authorization-code grant
// (kmp-oauth's flow for a provider that is neither TID nor e-Builder). Binds 127.0.0.1 only.
package com.welvavex.stubs.oauth

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.contentType
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OAuthServer(
    val userName: String = "Field User",
    val accessTokenLifetimeSeconds: Long = 3600,
) {
    private class Grant(val clientId: String, val redirectUri: String, val challenge: String?)
    private class Session(val clientId: String, var challenge: String?, var accessToken: String, val idToken: String)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val sessions = ConcurrentHashMap<String, Session>() // by refresh token
    private val integrationGrants = ConcurrentHashMap.newKeySet<String>()
    private var server: EmbeddedServer<*, *>? = null

    /** Token requests answered so far, by grant type. */
    val tokenRequests = ConcurrentHashMap<String, Int>()

    /** The ID tokens whose sessions were ended at the logout endpoint. */
    val loggedOut: MutableSet<String> = ConcurrentHashMap.newKeySet()

    var port: Int = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Starts on [port] (0: a free one) and returns once it listens. */
    fun start(port: Int = 0): OAuthServer {
        val engine = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            routing {
                get("/oauth/authorize") { authorize(call) }
                get("/sharing/rest/oauth2/authorize") { authorize(call) }
                post("/oauth/token") { token(call) }
                post("/sharing/rest/oauth2/token") { token(call) }
                get("/oauth/userinfo") {
                    if (sessionOf(call) == null) return@get call.respondText("", status = HttpStatusCode.Unauthorized)
                    call.respondJson { put("given_name", userName); put("sub", userName.lowercase().replace(' ', '.')) }
                }
                get("/oauth/logout") {
                    val hint = call.request.queryParameters["id_token_hint"]
                    if (sessions.values.removeIf { it.idToken == hint }) loggedOut += hint!!
                    call.respondJson { put("logged_out", true) }
                }
                get("/integrations/authorize") {
                    val name = call.request.queryParameters["integration_name"]
                    val redirectUri = call.request.queryParameters["redirect_uri"]
                    if (name == null || redirectUri == null) return@get call.respondText("", status = HttpStatusCode.BadRequest)
                    integrationGrants += name
                    call.respondRedirect("${redirectUri.trimEnd('/')}/integration_exchange_request_successful/")
                }
                post("/integrations/token") {
                    val name = call.request.queryParameters["integration_name"]
                    when {
                        sessionOf(call) == null -> call.respondText("", status = HttpStatusCode.Unauthorized)
                        name !in integrationGrants -> call.respondText("", status = HttpStatusCode.Forbidden)
                        else -> call.respondJson { put("access_token", newToken()); put("expires_in", accessTokenLifetimeSeconds) }
                    }
                }
            }
        }
        engine.start(wait = false)
        this.port = runBlocking { engine.engine.resolvedConnectors().first().port }
        server = engine
        return this
    }

    fun stop() {
        server?.stop(100, 1000)
    }

    private suspend fun authorize(call: ApplicationCall) {
        val query = call.request.queryParameters
        val redirectUri = query["redirect_uri"] ?: return call.respondText("redirect_uri missing", status = HttpStatusCode.BadRequest)
        val clientId = query["client_id"]
        val challenge = query["code_challenge"]
        val back = URLBuilder(redirectUri)
        if (clientId.isNullOrEmpty() || query["response_type"] != "code" ||
            (challenge != null && (challenge.isEmpty() || query["code_challenge_method"] != "S256"))
        ) {
            back.parameters.append("error", "invalid_request")
        } else {
            val code = newToken()
            // A code stays redeemable until it is used or the server stops, with no expiry; RFC
            // 6749 requires an authorization code to expire shortly after it is issued.
            codes[code] = Grant(clientId, redirectUri, challenge)
            back.parameters.append("code", code)
        }
        query["state"]?.let { back.parameters.append("state", it) }
        call.respondRedirect(back.buildString())
    }

    private suspend fun token(call: ApplicationCall) {
        // The plain flow's code exchange comes as query parameters; the PKCE flow and refreshes send a form.
        val isForm = call.request.contentType().match(ContentType.Application.FormUrlEncoded)
        val parameters = if (isForm) call.receiveParameters() else call.request.queryParameters
        val grantType = parameters["grant_type"].orEmpty()
        tokenRequests.merge(grantType, 1, Int::plus)
        val session = when (grantType) {
            "authorization_code" -> {
                val grant = parameters["code"]?.let { codes.remove(it) }
                if (grant == null || grant.clientId != parameters["client_id"] || grant.redirectUri != parameters["redirect_uri"] ||
                    (grant.challenge != null && s256(parameters["code_verifier"].orEmpty()) != grant.challenge)
                ) null
                else Session(grant.clientId, parameters["code_challenge"], newToken(), newToken())
                    .also { sessions[newToken()] = it }
            }
            "refresh_token" -> sessions[parameters["refresh_token"]]?.takeIf {
                // A PKCE session is refreshed only with the verifier of its current challenge, and
                // each refresh takes the request's new code_challenge. RFC 7636 uses the verifier
                // only in the code exchange, so a standard server asks for neither on refresh.
                it.clientId == parameters["client_id"] && (it.challenge == null || s256(parameters["code_verifier"].orEmpty()) == it.challenge)
            }?.also {
                it.accessToken = newToken()
                if (it.challenge != null) it.challenge = parameters["code_challenge"]
            }
            else -> null
        } ?: return call.respondText("""{"error":"invalid_grant"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
        val refreshToken = sessions.entries.first { it.value === session }.key
        val pkce = session.challenge != null
        call.respondJson {
            put("access_token", session.accessToken)
            put("expires_in", accessTokenLifetimeSeconds)
            put("username", userName)
            if (pkce) {
                put("refresh_token", refreshToken)
                put("id_token", session.idToken)
            } else if (grantType == "authorization_code") {
                put("refresh_token", refreshToken)
                put("refresh_token_expires_in", 14 * 24 * 3600L)
            } else {
                put("ssl", true)
            }
        }
    }

    private fun sessionOf(call: ApplicationCall): Session? {
        val bearer = call.request.headers["Authorization"]?.removePrefix("Bearer ") ?: return null
        // The access token is matched without checking expires_in, so it is accepted until a
        // refresh replaces it or logout ends its session. An authorization server that enforces
        // the lifetime it reports would refuse the token once that lifetime has passed.
        return sessions.values.firstOrNull { it.accessToken == bearer }
    }

    private suspend fun ApplicationCall.respondJson(body: JsonObjectBuilder.() -> Unit) =
        respondText(buildJsonObject(body).toString(), ContentType.Application.Json)

    companion object {
        private val random = SecureRandom()

        fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.let {
            Base64.getUrlEncoder().withoutPadding().encodeToString(it)
        }

        /** BASE64URL(SHA-256(verifier)), the S256 code challenge of RFC 7636. */
        fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    }
}

/** Runs the stand-in alone: `exec:java -Dexec.args=PORT` (default 8089). */
fun main(args: Array<String>) {
    val server = OAuthServer().start(args.firstOrNull()?.toInt() ?: 8089)
    println("Stand-in OAuth server at ${server.baseUrl}")
    Thread.currentThread().join()
}
