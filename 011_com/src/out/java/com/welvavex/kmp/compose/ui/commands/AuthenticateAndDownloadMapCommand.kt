/*
 * Decides whether a project's map download must be preceded by a sign-in. It reads the project's
 * web map configs from the session config database. When one has a client id and the connect
 * repository asks for a prompt on login, it fills the shared login config, runs an OAuth flow and
 * resets the map data source before downloading. Otherwise it returns the download command's
 * result directly.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.map.GlobalMapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import tables.apps.Application_WebMapConfig
import unnamed.OAuthFlowFactory

class AuthenticateAndDownloadMapCommand(
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val downloadMapDataCommand: DownloadMapDataCommandInterface,
    private val connectDataRepository: ConnectDataRepositoryInterface,
) : AuthenticateAndDownloadMapCommandInterface, DbClient {
    /**
     * Resolved through the Computed delegate from the Koin scope "SESSION_SCOPE", so that scope
     * has to be available when execute queries it.
     */
    private val configDatabase by Computed<ConfigDatabase> {
        getKoin().getScope("SESSION_SCOPE").get()
    }

    override suspend fun <T : AuthenticateAndDownloadMapCommandInterface.ViewState<T>> execute(
        projectId: String
    ): Boolean {
        val webMaps =
            withContext(Dispatchers.IO) {
                async {
                    this@AuthenticateAndDownloadMapCommand
                        .configDatabase
                        .application_WebMapConfigQueries
                        .findApplicationWebMapConfigForApplicationId(projectId)
                        .executeAsList()
                }.await()
            }
        // A config whose clientId is null or empty does not count; for example clientIds [null,
        // ""] give false, so no sign-in is attempted.
        val hasWebMapWithClientId = webMaps.isNotEmpty() && webMaps.any { !it.clientId.isNullOrEmpty() }
        val isPromptOnInitialLogin = connectDataRepository.isSecuredWebmapPromptOnLogin()

        // Sign-in is needed only when both conditions hold.
        if (!hasWebMapWithClientId || !isPromptOnInitialLogin) {
            return downloadMapDataCommand.execute()
        }

        // A secured web map requires signing in before its data can be downloaded
        val config = webMaps.first { !it.clientId.isNullOrEmpty() }
        initializeSsoConfig(config)
        val oafi = OAuthFlowFactory.getOAuthFlowInterface()
        val response = oafi.authenticate { _, _ ->
        }

        // A cancelled or failed sign-in clears the selected identity provider and returns false
        // without downloading; any other status goes on to the download.
        if (response.status == AuthenticationStatus.CANCELLED || response.status == AuthenticationStatus.FAILURE) {
            UnityApiConfiguration.selectedIdpId = null
            return false
        } else {
            MapViewModel.globalMapEventFlow.emit(GlobalMapEvent.ResetMapDataSource)
            return downloadMapDataCommand.execute()
        }
    }

    /**
     * Changes loginAuthConfig only when an organisation exists and reports an Ebuilder backend;
     * otherwise authenticate runs with the config already set.
     */
    private suspend fun initializeSsoConfig(webMap: Application_WebMapConfig) {
        val organization = globalDataRepository.queryOrganisation()
        if (organization != null && organization.isEbuilderBackend()) {
            loginAuthConfig.apply {
                clientId = webMap.clientId.toString()
                baseUrl = webMap.portalurl.toString()
                authorizeUrl = null
                tokenUrl = null
            }
        }
    }
}
