/*
 * Builds and hands out typed REST service clients over three Ktor HTTP clients that differ in
 * authentication, content type and timeouts. Login, version and token renewal services go through
 * an unauthenticated JSON client, the SSO service through a plain-text client, and all other
 * services through a client with bearer authentication. Bearer tokens are read from the
 * credentials service. When the server rejects them, they are renewed through the unauthenticated
 * renewal service and written back to the credentials. Services are created lazily on first
 * access, so the clients, built during construction, exist before any service uses them;
 * clearTokens drops the cached bearer tokens so the next authorized request reloads them.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.plugins.ebuilderAPIAdaptorPlugin
import com.welvavex.kmp.ebuilder.api.services.account.AccountApi
import com.welvavex.kmp.ebuilder.api.services.account.createAccountApi
import com.welvavex.kmp.ebuilder.api.services.agreement.AgreementApi
import com.welvavex.kmp.ebuilder.api.services.agreement.createAgreementApi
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

/**
 * The main entry point for accessing Ebuilder REST api.
 */
internal class EbuilderApi(
    /**
     * Defines service endpoints
     */
    private val configuration: ApiConfiguration,
    /**
     * Reads and stores tokens
     */
    private val credentials: CredentialsServiceInterface,
) : EbuilderApiInterface {

    /**
     * Service providing ebuilder server version
     */
    override val version: VersionApi by lazy { getKtorfitConfiguration(secure = false).createVersionApi() }

    /**
     * Login service
     */
    override val login: LoginApi by lazy { getKtorfitConfiguration(secure = false).createLoginApi() }

    /**
     * General SSO login service
     */
    override val ssoApi: SsoApi by lazy {
        // Builds its own Ktorfit instance rather than using getKtorfitConfiguration, because that
        // helper only chooses between the two JSON clients and this service needs the plain-text
        // client.
        Ktorfit.Builder()
            .baseUrl(configuration.baseUrl)
            .httpClient(plainClient)
            .build()
            .createSsoApi()
    }

    /**
     * Service that allows renewing of security tokens
     */
    internal val tokenRenewal: TokenRenewalWebService by lazy {
        // Uses the unauthenticated client, so renewing a token never passes through the bearer
        // plugin whose failed request started the renewal.
        getKtorfitConfiguration(secure = false).createTokenRenewalWebService()
    }

    /**
     * Service that allows downloading project details
     */
    override val project: ProjectApi by lazy { getKtorfitConfiguration().createProjectApi() }

    /**
     * Service that allows downloading documents
     */
    override val download: DownloadApi by lazy { getKtorfitConfiguration().createDownloadApi() }

    /**
     * Document service offers information about documents.
     */
    override val document: DocumentApi by lazy { getKtorfitConfiguration().createDocumentApi() }

    /**
     * Service providing information about workflow events
     */
    override val workflow: WorkflowApi by lazy { getKtorfitConfiguration().createWorkflowApi() }

    /**
     * Service providing methods for uploading files
     */
    override val upload: UploadApi by lazy { getKtorfitConfiguration().createUploadApi() }

    /**
     * Service providing information about dynamic grid events.
     */
    override val dynamicGrid: DynamicGridApi by lazy { getKtorfitConfiguration().createDynamicGridApi() }

    /**
     * Used for login, version and token renewal; it is the only client with the adaptor plugin and
     * the only one limited to 30 seconds per request.
     */
    private val unauthorizedJsonClient: HttpClient = platformHttpClient {
        install(ebuilderAPIAdaptorPlugin)

        // isLenient accepts relaxed JSON syntax, and ignoreUnknownKeys lets responses carry fields
        // the models lack without failing deserialization.
        install(ContentNegotiation) {
            json(
                Json {
                    this.isLenient = true
                    this.ignoreUnknownKeys = true
                },
            )
        }
        // Ktor chains repeated defaultRequest blocks, so this header and the JSON content type set
        // further below both apply.
        defaultRequest {
            header("ebRESTAPIVersion", "1.3")
        }
        // Writes through Ktor's default logger, while the authorized client routes its log lines
        // to the app's own info log.
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.INFO
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 30000L //30s
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Serves every service built with secure = true, including the accountApi and agreementApi
     * getters.
     */
    private val authorizedClient: HttpClient = platformHttpClient {
        install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
            json(
                Json {
                    this.isLenient = true
                    this.ignoreUnknownKeys = true
                },
            )
        }
        defaultRequest {
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
        }
        install(io.ktor.client.plugins.auth.Auth) {
            // Token loading and renewal are delegated to bearerConfig, which reads from and writes
            // to the credentials service.
            bearer {
                bearerConfig(this)
            }
        }
        install(io.ktor.client.plugins.logging.Logging) {
            logger = object : io.ktor.client.plugins.logging.Logger {
                override fun log(message: String) {
                    com.welvavex.kmp.util.info(message)
                }
            }
            level = io.ktor.client.plugins.logging.LogLevel.INFO
        }
        // Both the whole request and socket inactivity may last 120 seconds, four times the
        // unauthenticated client's request limit.
        install(io.ktor.client.plugins.HttpTimeout) {
            requestTimeoutMillis = 120_000L //120s
            socketTimeoutMillis = 120_000L //120s
        }
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Has no auth, no adaptor plugin and no logging; requests are sent as plain text while JSON
     * negotiation still decodes responses.
     */
    private val plainClient: HttpClient = platformHttpClient {
        defaultRequest {
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
            contentType(ContentType.Text.Plain)
        }
        install(ContentNegotiation) {
            json(Json {
                this.isLenient = true
                this.ignoreUnknownKeys = true
            })
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 120_000L //120s
            socketTimeoutMillis = 120_000L //120s
        }
    }


    /**
     * Ktor calls loadTokens when it first needs tokens and caches the result, and calls
     * refreshTokens after a 401 response; a null from either leaves the request without new
     * tokens.
     */
    private fun bearerConfig(config: BearerAuthConfig) {
        config.loadTokens {
            // Both tokens must be stored; if either is missing, loadTokens yields null and no
            // Authorization header is added.
            val accessToken = credentials.getSecurityToken() ?: return@loadTokens null
            val refreshToken = credentials.getOfflineToken() ?: return@loadTokens null
            // The offline token, not the stored refresh token, is kept as the bearer refresh
            // token, and refreshTokens reads it again from the credentials anyway.
            BearerTokens(accessToken, refreshToken)
        }
        config.refreshTokens {
            // Renewal needs the user id, account id and offline token; if any of them is missing,
            // the refresh gives up with null.
            val userId = credentials.getUserId() ?: return@refreshTokens null
            val accountId = credentials.getAccountId() ?: return@refreshTokens null
            val refreshToken = credentials.getOfflineToken() ?: return@refreshTokens null
            val response = tryCallApi {
                tokenRenewal.refreshToken(userId, accountId, refreshToken)
            }
            // A successful response whose body is not AuthResponse.Success falls through the let
            // and yields null, so no tokens are saved or returned.
            if (response.isSuccessful) {
                info("Security token refreshed.")
                (response.body() as? AuthResponse.Success)?.let {
                    // Saves all returned tokens before handing the new pair to Ktor, so a later
                    // loadTokens after clearTokens reads the renewed values; a missing jwt is
                    // stored as an empty string.
                    credentials.saveTokens(
                        it.securityToken,
                        it.refreshToken,
                        it.offlineToken,
                        it.jwt ?: "")
                    BearerTokens(it.securityToken, it.offlineToken)
                }
            } else {
                errorLog("Failed to refresh the security token: ${response.code}-${response.message}")
                null
            }
        }
    }

    /**
     * This is a getter, not lazy, so each access builds a new Ktorfit instance and a new service
     * object over the shared authorized client.
     */
    override val accountApi: AccountApi
        get() = getKtorfitConfiguration().createAccountApi()

    override val agreementApi: AgreementApi
        get() = getKtorfitConfiguration().createAgreementApi()

    /**
     * secure defaults to true, so calls without an argument get the bearer-authenticated client.
     */
    private fun getKtorfitConfiguration(secure: Boolean = true) = Ktorfit.Builder()
        .baseUrl(configuration.baseUrl)
        .httpClient(
            if (secure) {
                authorizedClient
            } else {
                unauthorizedJsonClient
            },
        ).build()

    private fun invalidateBearerTokens(
        client: HttpClient,
    ) {
        try {
            // authProviders throws IllegalStateException when the client has no Auth plugin;
            // singleOrNull gives null unless there is exactly one bearer provider, and then
            // nothing is cleared.
            val bearerAuthProvider = client.authProviders
                .filterIsInstance<BearerAuthProvider>()
                .singleOrNull()
            // clearToken drops Ktor's cached tokens, so the next request calls loadTokens again
            // and reads whatever the credentials service now holds.
            bearerAuthProvider?.clearToken()
        } catch (e: IllegalStateException) {
            // the client has no Auth plugin installed
        }
    }

    /**
     * Only the authorized client holds bearer tokens; the other two clients have none to clear.
     */
    override fun clearTokens() {
        invalidateBearerTokens(authorizedClient)
    }
}
