/*
 * Decides where the app goes once a sync finishes, emitting view-state updates through a flow and
 * moving on through the onNavigate callback. Organisations that are not eBuilder-backed go
 * straight to the app chooser. Otherwise the stored web map configs are read on the IO dispatcher.
 * Without a map that has a client id, or with the login prompt turned off, map data downloads
 * directly. Otherwise the first such map seeds the shared login auth config before a browser OAuth
 * flow runs, and only a successful login leads to the download.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface.ViewState
import com.welvavex.kmp.oauth.AUTHENTICATION_FINISHED
import com.welvavex.kmp.oauth.AUTHENTICATION_STARTED
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

import tables.apps.Application_WebMapConfig

import unnamed.OAuthFlowFactory

class SyncCompleteCommand(
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val downloadMapDataCommand: DownloadMapDataCommandInterface,
    private val connectDataRepository: ConnectDataRepositoryInterface
) : SyncCompleteCommandInterface, DbClient {

    // Resolved lazily from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        // The database comes from the Koin scope with id "SESSION_SCOPE", so that scope must exist
        // before configDatabase is first read.
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    override suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>,
        onNavigate: (String) -> Unit
    ): Flow<T> = flow {
        val organisation = this@SyncCompleteCommand.globalDataRepository.queryOrganisation()
        // A missing organisation is treated the same as a non-eBuilder one.
        val isEbBackend = organisation?.isEbuilderBackend() ?: false
        if (!isEbBackend) {
            emit(state.update(SharedRes.strings.empty_string.text(), false))
            onNavigate("/app-chooser")
            return@flow
        }

        val allMaps = withContext(Dispatchers.IO) {
            async {
                configDatabase.application_WebMapConfigQueries.selectAll().executeAsList()
            }.await()
        }

        // A map counts as secured when its clientId is neither null nor empty.
        val isSecuredMapAvailable = allMaps.any {
            !it.clientId.isNullOrEmpty()
        }
        val isSecuredWebmapPromptOnLogin = connectDataRepository.isSecuredWebmapPromptOnLogin()
        //No secured maps available or no prompt on login
        if (!isSecuredMapAvailable || !isSecuredWebmapPromptOnLogin) {
            val navigate = downloadMapDataCommand.execute(onNavigate)
            // A false result from the download ends the flow with no further state update or
            // navigation.
            if (!navigate) return@flow
            emit(state.update(SharedRes.strings.empty_string.text(), false))
            onNavigate("/app-chooser")
            return@flow
        }

        // first() cannot throw here, because reaching this line means some map has a non-empty
        // clientId.
        val map = allMaps.first { !it.clientId.isNullOrEmpty() }
        initializeSsoConfig(map)
        val authenticationFlowInterface = OAuthFlowFactory.getOAuthFlowInterface()
        val authenticateResponse =
            authenticationFlowInterface.authenticate { text: String, shouldShow: Boolean ->
                if (shouldShow) {
                    if (text == AUTHENTICATION_STARTED)
                        emit(
                            state.update(
                                SharedRes.strings.browser_authentication_in_progress.text(),
                                isLoading = true
                            )
                        )
                } else {
                    if (text == AUTHENTICATION_FINISHED) {
                        emit(state.update(SharedRes.strings.empty_string.text(), false))
                    }
                }
            }

        // On cancellation the texts are cleared and the selected identity provider is reset, then
        // the app chooser opens after one second. Execution then reaches the status check below
        // and returns there, because the status is not SUCCESS.
        if (authenticateResponse.status == AuthenticationStatus.CANCELLED) {
            emit(state.update(authInProgress = "", errorMessage = ""))
            UnityApiConfiguration.selectedIdpId = null
            delay(1000)
            onNavigate("/app-chooser")
        }


        if (authenticateResponse.status != AuthenticationStatus.SUCCESS) {
            return@flow
        }
        emit(state.update(loadingText = SharedRes.strings.sync_maps.text()))
        val navigate = downloadMapDataCommand.execute(onNavigate)
        if (navigate) {
            onNavigate("/app-chooser")
        }



    }

    /**
     * Re-queries the organisation, so loginAuthConfig stays unchanged if it is now missing or not
     * eBuilder-backed.
     */
    private suspend fun initializeSsoConfig(webmap: Application_WebMapConfig) {
        globalDataRepository.queryOrganisation()?.let {
            if (it.isEbuilderBackend())
                loginAuthConfig.apply {
                    clientId = webmap.clientId.toString()
                    baseUrl = webmap.portalurl.toString()
                }
        }
    }
}
