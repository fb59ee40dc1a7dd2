/*
 * Drives the screen state after a sync finishes and decides where the user goes next: straight to
 * the app chooser, through a map data download, or through an OAuth browser login followed by the
 * download. The organisation from the global repository picks the path. On the e-builder path, the
 * stored webmap configs that have a client id, together with the connect repository's
 * prompt-on-login flag, decide whether login is needed. initializeSsoConfig must run before
 * authenticate so the shared login config points at the first webmap. Each stage emits an updated
 * view state, and navigation goes through the caller's onNavigate callback.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface.ViewState
import com.welvavex.kmp.oauth.AUTHENTICATION_FINISHED
import com.welvavex.kmp.oauth.AUTHENTICATION_STARTED
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import tables.apps.Application_WebMapConfig
import unnamed.OAuthFlowFactory

class SyncCompleteCommand(
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val downloadMapDataCommand: DownloadMapDataCommandInterface,
    private val connectDataRepository: ConnectDataRepositoryInterface
) : SyncCompleteCommandInterface, DbClient {

    /**
     * Fetched from the Koin SESSION_SCOPE scope through the Computed delegate rather than being
     * passed in like the repositories.
     */
    private val configDatabase: ConfigDatabase
            by Computed() { getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>() }


    /**
     * The returned flow is cold, so the repository queries, authentication and onNavigate calls
     * only happen while a collector is active.
     */
    override suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>,
        onNavigate: (route: String) -> Unit
    ): Flow<T> {
        return flow {

            val orgResult = globalDataRepository.queryOrganisation()

            // A missing organisation is handled like a non-e-builder backend: the message is
            // cleared, the dialog is hidden and the app chooser opens.
            if (orgResult == null || !orgResult.isEbuilderBackend()) {
                emit(state.update(text(SharedRes.strings.empty_string), false))
                onNavigate("/app-chooser")
            } else {
                // e-builder path
                val allWebmaps = withContext(Dispatchers.IO) {
                    // The query runs on the IO dispatcher. The async is awaited at once, so the
                    // read still completes before the filter, which keeps only configs with a
                    // non-null, non-empty clientId.
                    async {
                        configDatabase.application_WebMapConfigQueries.selectAll()
                            .executeAsList()
                    }.await()
                }.filter { !it.clientId.isNullOrEmpty() }

                val isPromptOnInitialLogin = connectDataRepository.isSecuredWebmapPromptOnLogin()

                // If the download returns false, this branch emits nothing and does not navigate,
                // so the flow ends with the state unchanged.
                if (allWebmaps.isEmpty() || !isPromptOnInitialLogin) {
                    // No client ids present or no prompt on login, so no auth required
                    // Go straight to maps sync
                    if (downloadMapDataCommand.execute(onNavigate)) {
                        emit(state.update(text(SharedRes.strings.empty_string), false))
                        onNavigate("/app-chooser")
                    }
                } else {
                    // Only the first webmap with a client id configures SSO, even when several
                    // remain after filtering.
                    initializeSsoConfig(allWebmaps.first())

                    // The callback shows the progress dialog only for AUTHENTICATION_STARTED when
                    // a browser is needed. It hides the dialog only for AUTHENTICATION_FINISHED
                    // when no browser is needed, and other messages emit nothing.
                    OAuthFlowFactory.getOAuthFlowInterface().authenticate { message, shouldShowBrowser ->
                        if (shouldShowBrowser) {
                            if (message == AUTHENTICATION_STARTED) {
                                emit(
                                    state.update(
                                        text(SharedRes.strings.browser_authentication_in_progress),
                                        true
                                    )
                                )
                            }
                        } else {
                            if (message == AUTHENTICATION_FINISHED) {
                                emit(state.update(text(SharedRes.strings.empty_string), false))
                            }
                        }
                    }.let { response ->
                        if (response.status == AuthenticationStatus.CANCELLED) {
                            // On cancel the usernames are blanked and the chosen identity provider
                            // is cleared, then there is a one-second pause before the app chooser
                            // opens.
                            emit(state.update(username = "", ssoUsername = ""))
                            // clear the selected identity provider so the user can choose again
                            UnityApiConfiguration.selectedIdpId = null
                            delay(1000)
                            onNavigate("/app-chooser")
                        }
                        // Statuses other than CANCELLED and SUCCESS fall through without any
                        // emission or navigation.
                        if (response.status == AuthenticationStatus.SUCCESS) {
                            emit(
                                state.update(
                                    progressMessage = text(SharedRes.strings.sync_maps),
                                    showProgressDialog = true
                                )
                            )
                            if (downloadMapDataCommand.execute(onNavigate)) {
                                onNavigate("/app-chooser")
                            } else {
                                // When the download fails after a successful login, the dialog is
                                // hidden and the user stays on this screen.
                                emit(state.update(showProgressDialog = false))
                            }
                        }
                    }
                }
            }
        }
    }

    // Points the login auth config at the given webmap when the backend is e-builder
    private suspend fun initializeSsoConfig(allWebmaps: Application_WebMapConfig) {
        (
                globalDataRepository.queryOrganisation()?.isEbuilderBackend() ?: false
                ).let { isEbuilder ->
                if (isEbuilder) {
                    // The shared config is reset first, so values left from an earlier login do
                    // not survive alongside the new clientId and baseUrl.
                    loginAuthConfig.reset()
                    loginAuthConfig.clientId = allWebmaps.clientId.toString()
                    loginAuthConfig.baseUrl = allWebmaps.portalurl.toString()
                }
            }
    }
}
