package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.compose.ui.content.map.GlobalMapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationResponse
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import unnamed.OAuthFlowFactory

/**
 * The sign-in that the secured web map settings' login button starts once its request
 * ([SettingsEvent.SecureWebmapLoginRequest]) has put the web map's client id and portal into [loginAuthConfig]:
 * the portal's authorization-code flow (the browser, then the code exchanged for tokens). The tokens are kept
 * under the login's and the map's token keys, where the map screens read them, and the maps shown load their web
 * map again ([GlobalMapEvent.ResetMapDataSource]). A browser that cannot be opened ends the sign-in as a failure.
 */
internal suspend fun securedWebmapSetting(): AuthenticationResponse =
    runCatching { OAuthFlowFactory.getOAuthFlowInterface().authenticate { _, _ -> } }
        .getOrElse {
            errorLog("Secured web map sign-in at ${loginAuthConfig.baseUrl} failed", it)
            AuthenticationResponse(AuthenticationStatus.FAILURE, it.message.orEmpty())
        }
        .also { info("Secured web map sign-in at ${loginAuthConfig.baseUrl}: ${it.status}") }
        .also { if (it.status == AuthenticationStatus.SUCCESS) MapViewModel.globalMapEventFlow.emit(GlobalMapEvent.ResetMapDataSource) }
