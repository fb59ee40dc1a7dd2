// Stand-in for Supabase Auth (GoTrue, /auth/v1) as supabase-kt's auth client calls it: e-mail sign-up
// with a confirmation code, password sign-in, refresh tokens, the current user, sign-out, one-time codes
// and password recovery. No mail is sent: every code and link it issues is printed on the console.
// Outside sign-in providers (Google) are not available here: /authorize shows a local page instead, which
// signs the browser in to a local account under the e-mail typed there (no Google account is involved)
// and sends it back to the app's callback, or back with access_denied when cancelled.
package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter
import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps accounts, sessions, refresh tokens and issued codes in memory in one Accounts object, and
 * serves them under /auth/v1 through authRoutes. Unlike Supabase Auth, which keeps users in
 * Postgres, nothing here outlives the process, so every account and session is gone after a
 * restart.
 */
const val ACCESS_TOKEN_SECONDS = 3600L
private val CODE_LIFETIME: Duration = Duration.ofHours(1)
private const val MIN_PASSWORD_LENGTH = 6

class Account(val id: String, var email: String, val createdAt: Instant) {
    var passwordHash: String? = null
    var confirmedAt: Instant? = null
    var lastSignInAt: Instant? = null
    var updatedAt: Instant = createdAt
    var userMetadata: JsonObject = JsonObject(emptyMap())
}

private class Session(val id: String, val userId: String, var refreshToken: String)

/** A code sent "by mail": the six digits a user types, or the hash inside the mailed link. */
private class IssuedCode(
    val email: String, val kind: String, val code: String, val hash: String,
    val expiresAt: Instant, val redirectTo: String?, val codeChallenge: String?,
)

/** A PKCE auth code handed to the redirect target, exchanged for a session with the code verifier. */
private class AuthCode(val userId: String, val challenge: String, val kind: String)

class Accounts {
    /** Where the printed sign-in links point: this server's own address. */
    var linkBase = ""
    private val random = SecureRandom()
    /**
     * This key is drawn fresh on each start, unlike Supabase Auth, which signs with the project's
     * configured JWT secret. Tokens issued before a restart, or checked by anything that holds the
     * real secret, fail verification.
     */
    private val secret = ByteArray(32).also(random::nextBytes)
    private val users = LinkedHashMap<String, Account>()
    private val sessions = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, String>() // token -> session id
    private val usedRefreshTokens = HashMap<String, String>() // spent token -> session id
    private val codes = ArrayList<IssuedCode>()
    private val authCodes = HashMap<String, AuthCode>()

    @Synchronized
    fun byEmail(email: String): Account? = users.values.find { it.email.equals(email.trim(), ignoreCase = true) }

    @Synchronized
    fun byId(id: String): Account? = users[id]

    @Synchronized
    fun signUp(email: String?, password: String?, data: JsonObject?, redirectTo: String?, challenge: String?): JsonObject {
        val address = requireEmail(email)
        if (password == null || password.length < MIN_PASSWORD_LENGTH) throw authError(
            HttpStatusCode.UnprocessableEntity, "weak_password",
            "Password should be at least $MIN_PASSWORD_LENGTH characters.",
            "weak_password" to jsonOf("reasons" to JsonArray(listOf(JsonPrimitive("length")))),
        )
        val existing = byEmail(address)
        if (existing?.confirmedAt != null) throw authError(
            HttpStatusCode.UnprocessableEntity, "user_already_exists", "User already registered",
        )
        val account = existing ?: Account(UUID.randomUUID().toString(), address, Instant.now()).also { users[it.id] = it }
        account.passwordHash = hashPassword(password)
        if (data != null) account.userMetadata = data
        issueCode(address, "signup", redirectTo, challenge)
        return userJson(account)
    }

    @Synchronized
    fun signInWithPassword(email: String?, password: String?): JsonObject {
        val account = email?.let(::byEmail)
        val hash = account?.passwordHash
        if (account == null || hash == null || password == null || !checkPassword(password, hash)) throw authError(
            HttpStatusCode.BadRequest, "invalid_credentials", "Invalid login credentials",
        )
        if (account.confirmedAt == null) throw authError(HttpStatusCode.BadRequest, "email_not_confirmed", "Email not confirmed")
        return newSession(account)
    }

    /** A refresh token is spent once; presenting it again (or an unknown one) fails as GoTrue does. */
    @Synchronized
    fun refresh(token: String?): JsonObject {
        if (token.isNullOrBlank()) throw authError(HttpStatusCode.BadRequest, "validation_failed", "refresh_token required")
        val sessionId = refreshTokens.remove(token)
        if (sessionId == null) {
            if (usedRefreshTokens.containsKey(token)) throw authError(
                HttpStatusCode.BadRequest, "refresh_token_already_used", "Invalid Refresh Token: Already Used",
            )
            throw authError(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        }
        usedRefreshTokens[token] = sessionId
        val session = sessions.getValue(sessionId)
        val account = users[session.userId] ?: throw authError(HttpStatusCode.Forbidden, "user_not_found", "User not found")
        session.refreshToken = randomToken()
        refreshTokens[session.refreshToken] = session.id
        return sessionJson(account, session)
    }

    /** The account of a valid, unexpired access token whose session is still signed in. */
    @Synchronized
    fun userOfAccessToken(token: String): Account? {
        val claims = verifyJwt(token) ?: return null
        val exp = claims["exp"]?.jsonPrimitive?.contentOrNull?.toLongOrNull() ?: return null
        if (exp <= Instant.now().epochSecond) return null
        val sessionId = claims["session_id"]?.jsonPrimitive?.contentOrNull
        if (sessionId == null || !sessions.containsKey(sessionId)) return null
        return users[claims["sub"]?.jsonPrimitive?.contentOrNull]
    }

    @Synchronized
    fun signOut(token: String, scope: String) {
        val claims = verifyJwt(token) ?: return
        val current = claims["session_id"]?.jsonPrimitive?.contentOrNull
        val userId = claims["sub"]?.jsonPrimitive?.contentOrNull
        val ended = sessions.values.filter {
            when (scope) {
                "local" -> it.id == current
                "others" -> it.userId == userId && it.id != current
                else -> it.userId == userId
            }
        }
        for (session in ended) endSession(session)
    }

    @Synchronized
    fun updateUser(account: Account, body: JsonObject): JsonObject {
        // Only password and data are applied here. An email in the body is ignored, whereas
        // Supabase Auth starts an address change that must be confirmed.
        body.string("password")?.let { password ->
            if (password.length < MIN_PASSWORD_LENGTH) throw authError(
                HttpStatusCode.UnprocessableEntity, "weak_password", "Password should be at least $MIN_PASSWORD_LENGTH characters.",
            )
            account.passwordHash = hashPassword(password)
        }
        body["data"]?.let { account.userMetadata = JsonObject(account.userMetadata + it.jsonObject) }
        account.updatedAt = Instant.now()
        return userJson(account)
    }

    /** Sends (prints) a sign-in code; unknown addresses get an account unless create_user is false. */
    @Synchronized
    fun sendOtp(email: String?, createUser: Boolean, data: JsonObject?, redirectTo: String?, challenge: String?) {
        val address = requireEmail(email)
        if (byEmail(address) == null) {
            if (!createUser) throw authError(HttpStatusCode.UnprocessableEntity, "otp_disabled", "Signups not allowed for otp")
            val account = Account(UUID.randomUUID().toString(), address, Instant.now())
            if (data != null) account.userMetadata = data
            users[account.id] = account
        }
        issueCode(address, "magiclink", redirectTo, challenge)
    }

    /** Recovery codes go only to known addresses, but the answer never tells whether one was known. */
    @Synchronized
    fun recover(email: String?, redirectTo: String?, challenge: String?) {
        val address = requireEmail(email)
        if (byEmail(address) != null) issueCode(address, "recovery", redirectTo, challenge)
    }

    @Synchronized
    fun resend(type: String?, email: String?, redirectTo: String?) {
        val address = requireEmail(email)
        val account = byEmail(address) ?: return
        // Only signup can be resent. Supabase Auth also resends email_change, sms and phone_change
        // codes, which are rejected here as unsupported.
        when (type) {
            "signup" -> if (account.confirmedAt == null) issueCode(address, "signup", redirectTo, null)
            else -> throw authError(HttpStatusCode.BadRequest, "validation_failed", "Unsupported resend type: $type")
        }
    }

    /** POST /verify: a typed code (with the address) or the hash of a mailed link gives a session. */
    @Synchronized
    fun verify(type: String?, email: String?, token: String?, tokenHash: String?): JsonObject {
        val issued = findCode(type, email, token, tokenHash)
        val account = consume(issued)
        return newSession(account)
    }

    /** GET /verify, the mailed link: redirects with the session in the fragment, or a PKCE auth code. */
    @Synchronized
    fun verifyLink(type: String?, tokenHash: String?, fallbackRedirect: String): String {
        val issued = findCode(type, null, null, tokenHash)
        val account = consume(issued)
        val target = issued.redirectTo ?: fallbackRedirect
        val joiner = if ('?' in target) '&' else '?'
        if (issued.codeChallenge != null) {
            val code = UUID.randomUUID().toString()
            authCodes[code] = AuthCode(account.id, issued.codeChallenge, issued.kind)
            return "$target${joiner}code=$code"
        }
        val session = newSession(account)
        val fragment = listOf("access_token", "refresh_token", "expires_in", "expires_at", "token_type")
            .joinToString("&") { "$it=${session[it]!!.jsonPrimitive.content.encodeURLParameter()}" }
        return "$target#$fragment&type=${issued.kind}"
    }

    /**
     * The end of the local provider page: the account of [email] (created confirmed, without a password,
     * when new) is sent to [redirectTo] the way a mailed link is, as a PKCE code or as a session fragment.
     */
    @Synchronized
    fun signInWithProvider(provider: String, email: String?, redirectTo: String, challenge: String?): String {
        val address = requireEmail(email)
        val account = byEmail(address) ?: Account(UUID.randomUUID().toString(), address, Instant.now()).also { users[it.id] = it }
        if (account.confirmedAt == null) account.confirmedAt = Instant.now()
        val joiner = if ('?' in redirectTo) '&' else '?'
        if (challenge != null) {
            val code = UUID.randomUUID().toString()
            authCodes[code] = AuthCode(account.id, challenge, provider)
            return "$redirectTo${joiner}code=$code"
        }
        val session = newSession(account)
        val fragment = listOf("access_token", "refresh_token", "expires_in", "expires_at", "token_type")
            .joinToString("&") { "$it=${session[it]!!.jsonPrimitive.content.encodeURLParameter()}" }
        return "$redirectTo#$fragment"
    }

    @Synchronized
    fun exchangeCode(authCode: String?, verifier: String?): JsonObject {
        val code = authCode?.let { authCodes[it] }
        // The challenge is always checked as S256, and code_challenge_method is never read.
        // Supabase Auth also accepts the plain method, so a client using plain fails here with
        // flow_state_not_found.
        if (code == null || verifier == null || s256(verifier) != code.challenge) throw authError(
            HttpStatusCode.NotFound, "flow_state_not_found", "invalid flow state, no valid flow state found",
        )
        authCodes.remove(authCode)
        return newSession(users[code.userId] ?: throw authError(HttpStatusCode.NotFound, "user_not_found", "User not found"))
    }

    @Synchronized
    fun deleteUser(id: String) {
        users.remove(id)
        sessions.values.filter { it.userId == id }.forEach(::endSession)
    }

    private fun findCode(type: String?, email: String?, token: String?, tokenHash: String?): IssuedCode {
        val now = Instant.now()
        codes.removeAll { it.expiresAt < now }
        // invite and email_change, which Supabase Auth also verifies, fall to the error branch
        // here.
        val kinds = when (type) {
            "signup" -> setOf("signup")
            "recovery" -> setOf("recovery")
            "magiclink", "email" -> setOf("magiclink", "signup")
            else -> throw authError(HttpStatusCode.BadRequest, "validation_failed", "Verify requires a verification type")
        }
        return codes.find { code ->
            code.kind in kinds && when {
                tokenHash != null -> code.hash == tokenHash
                else -> token != null && email != null && code.code == token.trim() && code.email.equals(email.trim(), true)
            }
        } ?: throw authError(HttpStatusCode.Forbidden, "otp_expired", "Token has expired or is invalid")
    }

    private fun consume(issued: IssuedCode): Account {
        codes.remove(issued)
        val account = byEmail(issued.email) ?: throw authError(HttpStatusCode.NotFound, "user_not_found", "User not found")
        if (account.confirmedAt == null) account.confirmedAt = Instant.now()
        return account
    }

    private fun issueCode(email: String, kind: String, redirectTo: String?, challenge: String?) {
        // There is no send-rate limit. An immediate repeat request replaces the earlier code of
        // that kind for the address, whereas Supabase Auth refuses a new mail to the same address
        // within its minimum interval, which is 60 seconds by default.
        codes.removeAll { it.email.equals(email, true) && it.kind == kind }
        val code = (random.nextInt(900_000) + 100_000).toString()
        val hash = sha256Hex("$email:$kind:$code:${randomToken()}")
        codes += IssuedCode(email, kind, code, hash, Instant.now() + CODE_LIFETIME, redirectTo, challenge)
        println("[auth] $kind code for $email: $code  (link: $linkBase/auth/v1/verify?token=$hash&type=$kind)")
    }

    private fun newSession(account: Account): JsonObject {
        val session = Session(UUID.randomUUID().toString(), account.id, randomToken())
        sessions[session.id] = session
        refreshTokens[session.refreshToken] = session.id
        account.lastSignInAt = Instant.now()
        return sessionJson(account, session)
    }

    private fun endSession(session: Session) {
        sessions.remove(session.id)
        refreshTokens.remove(session.refreshToken)
    }

    private fun sessionJson(account: Account, session: Session): JsonObject {
        val now = Instant.now().epochSecond
        // The access token carries only these claims. Supabase Auth also puts app_metadata,
        // user_metadata and its aal and amr claims into the token, so code that reads those from
        // the token finds nothing here.
        val accessToken = signJwt(jsonOf(
            "sub" to account.id, "email" to account.email, "aud" to "authenticated", "role" to "authenticated",
            "session_id" to session.id, "iat" to now, "exp" to now + ACCESS_TOKEN_SECONDS,
        ))
        return jsonOf(
            "access_token" to accessToken, "token_type" to "bearer", "expires_in" to ACCESS_TOKEN_SECONDS,
            "expires_at" to now + ACCESS_TOKEN_SECONDS, "refresh_token" to session.refreshToken, "user" to userJson(account),
        )
    }

    /**
     * app_metadata always names email as the provider, even for accounts signed in through the
     * provider page, where Supabase Auth records the provider actually used. The identities list
     * that Supabase Auth returns is also absent.
     */
    fun userJson(account: Account): JsonObject = jsonOf(
        "id" to account.id, "aud" to "authenticated", "role" to "authenticated", "email" to account.email,
        "email_confirmed_at" to account.confirmedAt, "confirmed_at" to account.confirmedAt,
        "last_sign_in_at" to account.lastSignInAt, "created_at" to account.createdAt, "updated_at" to account.updatedAt,
        "app_metadata" to jsonOf("provider" to "email", "providers" to JsonArray(listOf(JsonPrimitive("email")))),
        "user_metadata" to account.userMetadata,
    )

    private fun signJwt(claims: JsonObject): String {
        val header = b64(hostJson.encodeToString(JsonObject.serializer(), jsonOf("alg" to "HS256", "typ" to "JWT")).toByteArray())
        val payload = b64(hostJson.encodeToString(JsonObject.serializer(), claims).toByteArray())
        return "$header.$payload.${b64(hmac("$header.$payload"))}"
    }

    private fun verifyJwt(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        if (!MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray())) return null
        return runCatching {
            hostJson.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        }.getOrNull()
    }

    private fun hmac(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun hashPassword(password: String): String {
        val salt = ByteArray(16).also(random::nextBytes)
        return b64(salt) + "$" + b64(pbkdf2(password, salt))
    }

    private fun checkPassword(password: String, stored: String): Boolean {
        val (salt, hash) = stored.split('$')
        return MessageDigest.isEqual(b64(pbkdf2(password, Base64.getUrlDecoder().decode(salt))).toByteArray(), hash.toByteArray())
    }

    private fun pbkdf2(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

    private fun randomToken(): String = b64(ByteArray(24).also(random::nextBytes))

    private fun requireEmail(email: String?): String {
        val address = email?.trim().orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(address)) throw authError(
            HttpStatusCode.BadRequest, "validation_failed", "Unable to validate email address: invalid format",
        )
        return address
    }
}

private fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

private fun sha256Hex(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

private fun s256(verifier: String): String = b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

fun authError(status: HttpStatusCode, code: String, message: String, vararg extra: Pair<String, Any?>) =
    HostError(status, jsonOf("code" to status.value, "error_code" to code, "msg" to message, *extra))

fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private suspend fun ApplicationCall.jsonBody(): JsonObject {
    val text = receiveText()
    if (text.isBlank()) return JsonObject(emptyMap())
    return runCatching { hostJson.parseToJsonElement(text).jsonObject }.getOrElse {
        throw authError(HttpStatusCode.BadRequest, "bad_json", "Could not parse request body as JSON")
    }
}

private fun JsonObject.codeChallenge(): String? = string("code_challenge")

private fun ApplicationCall.accountOrError(hosts: Hosts): Account =
    requestUser(hosts) { authError(HttpStatusCode.Forbidden, "bad_jwt", "invalid JWT: $it") }
        ?: throw authError(HttpStatusCode.Unauthorized, "no_authorization", "This endpoint requires a valid Bearer token")

fun Route.authRoutes(hosts: Hosts) = route("/auth/v1") {
    val accounts = hosts.accounts
    post("/signup") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        call.respondJson(accounts.signUp(
            body.string("email"), body.string("password"), body["data"] as? JsonObject,
            call.request.queryParameters["redirect_to"], body.codeChallenge(),
        ))
    }
    post("/token") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        val session = when (val grant = call.request.queryParameters["grant_type"]) {
            "password" -> accounts.signInWithPassword(body.string("email"), body.string("password"))
            "refresh_token" -> accounts.refresh(body.string("refresh_token"))
            "pkce" -> accounts.exchangeCode(body.string("auth_code"), body.string("code_verifier"))
            "id_token" -> throw authError(HttpStatusCode.BadRequest, "provider_disabled",
                "Sign-in with an outside provider's ID token is not available on this local stand-in")
            else -> throw authError(HttpStatusCode.BadRequest, "unsupported_grant_type", "Unsupported grant type: $grant")
        }
        call.respondJson(session)
    }
    get("/user") { call.respondJson(accounts.userJson(call.accountOrError(hosts))) }
    put("/user") {
        val account = call.accountOrError(hosts)
        call.respondJson(accounts.updateUser(account, call.jsonBody()))
    }
    post("/logout") {
        call.accountOrError(hosts)
        val token = call.request.headers["Authorization"]!!.removePrefix("Bearer ").trim()
        accounts.signOut(token, call.request.queryParameters["scope"] ?: "global")
        call.respond(HttpStatusCode.NoContent)
    }
    post("/otp") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        val createUser = (body["create_user"] as? JsonPrimitive)?.contentOrNull?.toBooleanStrictOrNull() ?: true
        accounts.sendOtp(body.string("email"), createUser, body["data"] as? JsonObject,
            call.request.queryParameters["redirect_to"], body.codeChallenge())
        call.respondJson(JsonObject(emptyMap()))
    }
    post("/recover") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        accounts.recover(body.string("email"), call.request.queryParameters["redirect_to"], body.codeChallenge())
        call.respondJson(JsonObject(emptyMap()))
    }
    post("/resend") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        accounts.resend(body.string("type"), body.string("email"), call.request.queryParameters["redirect_to"])
        call.respondJson(JsonObject(emptyMap()))
    }
    post("/verify") {
        call.checkApiKey(hosts)
        val body = call.jsonBody()
        call.respondJson(accounts.verify(body.string("type"), body.string("email"), body.string("token"), body.string("token_hash")))
    }
    get("/verify") {
        val query = call.request.queryParameters
        val site = "${call.request.local.scheme}://127.0.0.1:${call.request.local.localPort}/"
        call.respondRedirect(accounts.verifyLink(query["type"], query["token"], query["redirect_to"] ?: site))
    }
    get("/authorize") {
        val query = call.request.queryParameters
        val provider = query["provider"]
        val redirectTo = query["redirect_to"] ?: throw authError(HttpStatusCode.BadRequest, "validation_failed", "redirect_to is required")
        fun hidden(name: String, value: String?) =
            if (value == null) "" else "<input type=\"hidden\" name=\"$name\" value=\"${value.replace("\"", "&quot;")}\">"
        call.respondText(
            "<html><body><h1>Sign in with $provider (local stand-in)</h1>" +
                "<p>No $provider account is used here: continuing signs you in to a local account under this e-mail.</p>" +
                "<form action=\"authorize/continue\">${hidden("provider", provider)}${hidden("redirect_to", redirectTo)}" +
                hidden("code_challenge", query["code_challenge"]) +
                "<input name=\"email\" type=\"email\" placeholder=\"E-mail\"> <button>Continue</button> " +
                "<button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>",
            ContentType.Text.Html,
        )
    }
    get("/authorize/continue") {
        val query = call.request.queryParameters
        val redirectTo = query["redirect_to"] ?: throw authError(HttpStatusCode.BadRequest, "validation_failed", "redirect_to is required")
        if (query["cancel"] != null) {
            val joiner = if ('?' in redirectTo) '&' else '?'
            call.respondRedirect("$redirectTo${joiner}error=access_denied&error_description=The+sign-in+was+cancelled")
        } else {
            call.respondRedirect(accounts.signInWithProvider(query["provider"] ?: "google", query["email"], redirectTo, query["code_challenge"]))
        }
    }
}
