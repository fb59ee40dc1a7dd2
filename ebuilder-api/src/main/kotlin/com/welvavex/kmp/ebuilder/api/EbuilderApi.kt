/*
 * Builds the HTTP clients and Ktorfit service proxies for the ebuilder REST API behind
 * EbuilderApiInterface. Login, version and token renewal use a JSON client without auth; SSO uses
 * a text/plain client; every other service uses a client that attaches bearer tokens read from the
 * credentials service. On a 401, that client calls the renewal service, saves the new tokens and
 * retries, and clearTokens drops its cached tokens so they are reloaded. Most service proxies are
 * lazy singletons, but accountApi and agreementApi build a fresh Ktorfit on every read.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.plugins.ebuilderAPIAdaptorPlugin
import com.welvavex.kmp.ebuilder.api.services.account.AccountApi
import com.welvavex.kmp.ebuilder.api.services.account.createAccountApi
import com.welvavex.kmp.ebuilder.api.services.agreement.AgreementApi
import com.welvavex.kmp.ebuilder.api.services.agreement.createAgreementApi
import com.welvavex.kmp.ebuilder.api.services.costCommitment.CostCommitmentApi
import com.welvavex.kmp.ebuilder.api.services.costCommitment.createCostCommitmentApi
import com.welvavex.kmp.ebuilder.api.services.document.DocumentApi
import com.welvavex.kmp.ebuilder.api.services.document.createDocumentApi
import com.welvavex.kmp.ebuilder.api.services.download.DownloadApi
import com.welvavex.kmp.ebuilder.api.services.download.createDownloadApi
import com.welvavex.kmp.ebuilder.api.services.login.LoginApi
import com.welvavex.kmp.ebuilder.api.services.login.SsoApi
import com.welvavex.kmp.ebuilder.api.services.login.TokenRenewalWebService
import com.welvavex.kmp.ebuilder.api.services.login.VersionApi
import com.welvavex.kmp.ebuilder.api.services.login.createLoginApi
import com.welvavex.kmp.ebuilder.api.services.login.createSsoApi
import com.welvavex.kmp.ebuilder.api.services.login.createTokenRenewalWebService
import com.welvavex.kmp.ebuilder.api.services.login.createVersionApi
import com.welvavex.kmp.ebuilder.api.services.project.ProjectApi
import com.welvavex.kmp.ebuilder.api.services.project.createProjectApi
import com.welvavex.kmp.ebuilder.api.services.upload.UploadApi
import com.welvavex.kmp.ebuilder.api.services.upload.createUploadApi
import com.welvavex.kmp.ebuilder.api.services.workflow.DynamicGridApi
import com.welvavex.kmp.ebuilder.api.services.workflow.WorkflowApi
import com.welvavex.kmp.ebuilder.api.services.workflow.createDynamicGridApi
import com.welvavex.kmp.ebuilder.api.services.workflow.createWorkflowApi
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info

import de.jensklingenberg.ktorfit.Ktorfit

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProviders
import io.ktor.client.plugins.auth.providers.BearerAuthConfig
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.appendIfNameAbsent

import kotlinx.serialization.json.Json

import unnamed.platformHttpClient

/**
 * The lazy properties below refer to the clients declared after them; this only works because a
 * lazy block first runs after construction, when all three clients are set.
 */
class EbuilderApi(
    private val configuration: ApiConfiguration,
    private val credentials: CredentialsServiceInterface
) : EbuilderApiInterface {
    /**
     * Runs on unauthorizedJsonClient, so the renewal request carries no bearer header and its own
     * failure cannot start another refresh.
     */
    private val tokenRenewal: TokenRenewalWebService by lazy {
        getKtorfitConfiguration(false).createTokenRenewalWebService()
    }

    override val version: VersionApi by lazy {
        getKtorfitConfiguration(false).createVersionApi()
    }

    override val login: LoginApi by lazy {
        getKtorfitConfiguration(false).createLoginApi()
    }

    /**
     * Kept apart from getKtorfitConfiguration so SSO requests go through plainClient and are sent
     * as text/plain.
     */
    override val ssoApi: SsoApi by lazy {
        Ktorfit.Builder()
            .baseUrl(configuration.baseUrl)
            .httpClient(plainClient)
            .build().createSsoApi()
    }

    override val project: ProjectApi by lazy {
        getKtorfitConfiguration().createProjectApi()
    }

    override val download: DownloadApi by lazy {
        getKtorfitConfiguration().createDownloadApi()
    }

    override val document: DocumentApi by lazy {
        getKtorfitConfiguration().createDocumentApi()
    }

    /**
     * Unlike the lazy services, this getter creates a new Ktorfit and proxy on each access; all of
     * them still share authorizedClient.
     */
    override val accountApi: AccountApi
        get() = getKtorfitConfiguration().createAccountApi()

    override val agreementApi: AgreementApi
        get() = getKtorfitConfiguration().createAgreementApi()

    override val workflow: WorkflowApi by lazy {
        getKtorfitConfiguration().createWorkflowApi()
    }

    override val upload: UploadApi by lazy {
        getKtorfitConfiguration().createUploadApi()
    }

    override val dynamicGrid: DynamicGridApi by lazy {
        getKtorfitConfiguration().createDynamicGridApi()
    }

    override val costCommitment: CostCommitmentApi by lazy {
        getKtorfitConfiguration().createCostCommitmentApi()
    }

    /**
     * Serves login, version and token renewal. expectSuccess is left unset, so error statuses come
     * back as responses rather than exceptions.
     */
    private val unauthorizedJsonClient: HttpClient = platformHttpClient {
        install(ebuilderAPIAdaptorPlugin)
        install(ContentNegotiation) {
            json(
                Json {
                    // Lenient parsing plus ignoreUnknownKeys lets models decode even when the
                    // server adds fields they do not declare.
                    isLenient = true
                    ignoreUnknownKeys = true
                }
            )
        }
        defaultRequest {
            // header() here always appends, whereas the other clients use appendIfNameAbsent and
            // leave a version set by the request untouched.
            header("ebRESTAPIVersion", "1.3")
        }
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.INFO
        }
        install(HttpTimeout) {
            // 30 s for the whole request, a quarter of the two-minute limit on the other clients.
            requestTimeoutMillis = 30000
        }
        // Ktor chains repeated install blocks for the same plugin, so this adds the JSON content
        // type alongside the version header above.
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    private val authorizedClient: HttpClient = platformHttpClient {
        // A non-2xx answer raises a ResponseException, whose status and message tryCallApi keeps.
        expectSuccess = true
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                }
            )
        }
        defaultRequest {
            // Added only when a request has not set ebRESTAPIVersion itself, so a single call can
            // ask for another version.
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
        }
        install(Auth) {
            bearer {
                // After a 401, the bearer provider calls refreshTokens from bearerConfig and
                // resends the request with the new tokens.
                bearerConfig(this)
            }
        }
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    // Routes Ktor's request and response log lines into the app's own info logger
                    // instead of the default logger.
                    info(message)
                }
            }
            level = LogLevel.INFO
        }
        install(HttpTimeout) {
            // Both limits are 120000 ms (two minutes), which leaves room for large uploads and
            // downloads.
            requestTimeoutMillis = 120000
            socketTimeoutMillis = 120000
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Has no Auth and no expectSuccess, and its default body type is text/plain; ssoApi is its
     * only user.
     */
    private val plainClient: HttpClient = platformHttpClient {
        defaultRequest {
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
            contentType(ContentType.Text.Plain)
        }
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                }
            )
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 120000
            socketTimeoutMillis = 120000
        }
    }

    private fun bearerConfig(bearer: BearerAuthConfig) {
        // If either stored token is missing, no tokens load and requests go out without an
        // Authorization header.
        bearer.loadTokens {
            val accessToken = credentials.securityToken ?: return@loadTokens null
            val offlineToken = credentials.offlineToken ?: return@loadTokens null
            // The refresh slot holds the offline token, not the refresh token, because renewal is
            // keyed on the offline token.
            BearerTokens(accessToken, offlineToken)
        }
        bearer.refreshTokens {
            // Renewal needs userId, accountId and offlineToken; if any is null, refresh returns
            // null and the caller gets the 401 response.
            val userId = credentials.userId ?: return@refreshTokens null
            val accountId = credentials.accountId ?: return@refreshTokens null
            val offlineToken = credentials.offlineToken ?: return@refreshTokens null
            val response = tryCallApi {
                tokenRenewal.refreshToken(userId, accountId, offlineToken)
            }
            if (response.isSuccessful) {
                info("Security token refreshed.")
                val body = response.body()
                // Any body that is not AuthResponse.Success counts as a failed refresh, even with
                // a successful status.
                if (body != null && body is AuthResponse.Success) {
                    // Persists all three tokens so later loadTokens calls and other services see
                    // them; a null jwt is stored as an empty string.
                    credentials.saveTokens(
                        body.securityToken,
                        body.refreshToken,
                        body.offlineToken,
                        body.jwt ?: ""
                    )
                    // As in loadTokens, the offline token goes in the refresh slot for the next
                    // renewal.
                    BearerTokens(
                        accessToken = body.securityToken,
                        refreshToken = body.offlineToken
                    )
                } else {
                    null
                }
            } else {
                errorLog("Failed to refresh the security token: ${response.code}-${response.message}")
                null
            }
        }
    }

    /**
     * Builds a new Ktorfit on every call; with no argument it uses authorizedClient, and false
     * selects unauthorizedJsonClient.
     */
    private fun getKtorfitConfiguration(isAuthenticated: Boolean = true): Ktorfit {
        return Ktorfit.Builder()
            .baseUrl(configuration.baseUrl)
            .httpClient(if (isAuthenticated) authorizedClient else unauthorizedJsonClient)
            .build()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun invalidateBearerTokens(client: HttpClient) {
        try {
            // singleOrNull does nothing when the client has no bearer provider or more than one.
            client.authProviders
                .filterIsInstance<BearerAuthProvider>()
                .singleOrNull()
                ?.clearToken()
        } catch (ignored: IllegalStateException) {
            /** NO OP **/
        }
    }

    /**
     * After this, the next authorized request runs loadTokens again and reads whatever tokens the
     * credentials service holds then.
     */
    override fun clearTokens() {
        invalidateBearerTokens(authorizedClient)
    }
}
