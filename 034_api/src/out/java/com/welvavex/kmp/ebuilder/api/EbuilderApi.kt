/*
 * Builds the HTTP layer for the REST API: three Ktor clients that differ in headers, timeouts,
 * logging and authentication, and Ktorfit service objects bound to them. getKtorfitConfiguration
 * chooses between the bearer-authenticated client and the unauthenticated JSON client, while the
 * SSO service gets a separate plain-text client. The authenticated client reads its tokens from
 * the credentials service through bearerConfig. After a 401 response, Ktor's Auth plugin calls the
 * refresh lambda, which requests new tokens with the stored user, account and offline token, saves
 * them and hands them back for the retried request. clearTokens drops the plugin's cached tokens
 * so the next request reads them from credentials again.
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
 * This class is where all the API is defined
 */
class EbuilderApi(
    private val configuration: ApiConfiguration,
    private val credentials: CredentialsServiceInterface,
) : EbuilderApiInterface {

    // Builds an unauthorized client without any bearer toke interceptors
    private val unauthorizedJsonClient = platformHttpClient {
        // The adaptor plugin is installed only on this client, so the authorized and plain clients
        // do not go through it.
        install(ebuilderAPIAdaptorPlugin)

        install(ContentNegotiation) {
            json(
                Json {
                    // Lenient parsing and ignoring unknown keys let responses with extra or
                    // loosely formatted fields decode instead of throwing.
                    isLenient = true
                    ignoreUnknownKeys = true
                },
            )
        }

        defaultRequest {
            // header adds the version to every request here, whereas the other two clients use
            // appendIfNameAbsent and leave a version header already set on the request untouched.
            header("ebRESTAPIVersion", "1.3")
        }

        install(Logging) {
            // This client logs through Ktor's default logger, while the authorized client routes
            // its log lines into the project's info function.
            logger = Logger.DEFAULT
            level = LogLevel.INFO
        }

        install(HttpTimeout) {
            // Only a 30 second request timeout is set here; the other two clients allow 120
            // seconds and also set a socket timeout.
            requestTimeoutMillis = 30_000L
        }

        // A second defaultRequest block does not replace the first: installing the same plugin
        // again chains the configuration, so both the version header and the JSON content type
        // apply.
        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    // Builds an authorized client with bearer toke interceptors
    private val authorizedClient = platformHttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                },
            )
        }

        defaultRequest {
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
        }

        // Bearer authentication is configured only on this client; where tokens come from and how
        // they are renewed is defined in bearerConfig.
        install(Auth) { bearer { bearerConfig(this) } }

        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    info(message)
                }
            }
            level = LogLevel.INFO
        }

        install(HttpTimeout) {
            requestTimeoutMillis = 120_000L
            socketTimeoutMillis = 120_000L
        }

        defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }

    // Plain text client used by the SSO API
    private val plainClient = platformHttpClient {
        defaultRequest {
            headers.appendIfNameAbsent("ebRESTAPIVersion", "1.3")
            // Requests from this client are sent as text/plain, even though JSON decoding is still
            // installed for the responses.
            contentType(ContentType.Text.Plain)
        }
        install(ContentNegotiation) {
            json(
                Json {
                    isLenient = true
                    ignoreUnknownKeys = true
                },
            )
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 120_000L
            socketTimeoutMillis = 120_000L
        }
    }

    /**
     * lazy creates the service once on first access and reuses it; version, login and tokenRenewal
     * use the client without bearer auth.
     */
    override val version: VersionApi by lazy {
        createVersionApi(ktorfitConfiguration = getKtorfitConfiguration(secure = false))
    }

    override val login: LoginApi by lazy {
        createLoginApi(ktorfitConfiguration = getKtorfitConfiguration(secure = false))
    }

    override val ssoApi: SsoApi by lazy {
        // A separate builder is needed because getKtorfitConfiguration can only choose between the
        // authorized and unauthorized clients, not the plain one.
        val ktorFitConfig = Ktorfit.Builder().apply {
            baseUrl(configuration.baseUrl)
            httpClient(plainClient)
        }.build()

        createSsoApi(ktorfitConfiguration = ktorFitConfig)
    }

    /**
     * Unlike the lazy properties, this getter builds a new Ktorfit instance and a new service
     * object every time it is read; agreementApi below works the same way.
     */
    override val accountApi: AccountApi
        get() = createAccountApi(ktorfitConfiguration = getKtorfitConfiguration())

    override val agreementApi: AgreementApi
        get() = createAgreementApi(ktorfitConfiguration = getKtorfitConfiguration())

    /**
     * This service is built on the unauthorized client, so its calls get no bearer header from the
     * Auth plugin.
     */
    internal val tokenRenewal: TokenRenewalWebService by lazy {
        createTokenRenewalWebService(ktorfitConfiguration = getKtorfitConfiguration(secure = false))
    }

    override val project: ProjectApi by lazy {
        createProjectApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val download: DownloadApi by lazy {
        createDownloadApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val document: DocumentApi by lazy {
        createDocumentApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val workflow: WorkflowApi by lazy {
        createWorkflowApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val upload: UploadApi by lazy {
        createUploadApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val dynamicGrid: DynamicGridApi by lazy {
        createDynamicGridApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    override val costCommitment: CostCommitmentApi by lazy {
        createCostCommitmentApi(ktorfitConfiguration = getKtorfitConfiguration())
    }

    private fun bearerConfig(config: BearerAuthConfig) = config.run {
        loadTokens {
            // Both values are required: the security token goes in the access slot and the offline
            // token in the refresh slot of BearerTokens.
            val securityToken = credentials.securityToken
            val offlineToken = credentials.offlineToken

            // If loadTokens returns null, your refreshTokens function will never be called
            return@loadTokens if (securityToken == null || offlineToken == null) {
                null
            } else {
                BearerTokens(securityToken, offlineToken)
            }
        }

        // The refreshTokens lambda of the installed Authentication plugin will be called every time a server returns the HTTP status code 401 Unauthorized
        refreshTokens {
            // You should throw an exception or return null if refreshTokens failed
            val userId = credentials.userId
            // All three values must be stored before a renewal is attempted; a null result makes
            // the Auth plugin return the original 401 response unchanged.
            val accountId = credentials.accountId
            val offlineToken = credentials.offlineToken
            if (userId == null || accountId == null || offlineToken == null) {
                return@refreshTokens null
            } else {
                tryCallApi {
                    refreshTokenResponse(
                        ebuilderApi = this@EbuilderApi,
                        userId = userId,
                        accountId = accountId,
                        offlineToken = offlineToken,
                    )
                }.let { response ->
                    if (response.isSuccessful) {
                        // Only a successful HTTP response whose body decodes to
                        // AuthResponse.Success leads to saving tokens; a successful response with
                        // any other body falls through to the null at the end.
                        info("Security token refreshed.")
                        val authResponse = response.body()
                        if (authResponse is AuthResponse.Success) {
                            // The new tokens are persisted first so that a later loadTokens call,
                            // for example after clearTokens, reads the renewed values; a missing
                            // jwt is stored as an empty string.
                            credentials.saveTokens(
                                securityToken = authResponse.securityToken,
                                refreshToken = authResponse.refreshToken,
                                offlineToken = authResponse.offlineToken,
                                jwt = authResponse.jwt ?: "",
                            )
                            // This is needed to return the new loaded tokens with the new offline token
                            return@refreshTokens BearerTokens(
                                authResponse.securityToken,
                                authResponse.offlineToken,
                            )
                        }
                    } else {
                        // The log line joins the status code and message, e.g. "401-Unauthorized",
                        // and the lambda then returns null.
                        errorLog("Failed to refresh the security token: ${response.code}-${response.message}")
                    }
                }
            }
            // Reached when the refresh call was unsuccessful or its body was not a Success, so no
            // new tokens are offered.
            return@refreshTokens null
        }
    }

    /**
     * secure defaults to true, so getKtorfitConfiguration() uses the bearer client and
     * getKtorfitConfiguration(secure = false) uses the unauthorized JSON client; both point at
     * configuration.baseUrl.
     */
    private fun getKtorfitConfiguration(secure: Boolean = true) = Ktorfit.Builder().apply {
        baseUrl(configuration.baseUrl)
        httpClient(
            if (secure) {
                authorizedClient
            } else {
                unauthorizedJsonClient
            },
        )
    }.build()

    private fun invalidateBearerTokens(client: HttpClient) {
        // singleOrNull yields null when there are zero or several bearer providers, and in that
        // case nothing is cleared.
        try {
            client.authProviders
                .filterIsInstance<BearerAuthProvider>()
                .singleOrNull()
                ?.clearToken()
        } catch (_: IllegalStateException) {
            // Bearer Auth Provider not installed
        }
    }

    /**
     * Clears the bearer tokens cached by the BearerAuthProvider of the authorized client, so that
     * the next request loads them again through the loadTokens lambda set up in bearerConfig.
     */
    override fun clearTokens() {
        invalidateBearerTokens(authorizedClient)
    }
}
