/*
 * Carries out desktop deep-link launches by handing only the link's URI to the navigation-layer
 * DeeplinkManager; no other part of the DeepLink is used.
 */
package com.almefen.flow.core.presentation.platform.deeplink

import com.almefen.flow.core.domain.deeplinks.DeepLink
import com.almefen.flow.core.domain.deeplinks.DeeplinkLauncher
import com.almefen.flow.core.presentation.navigation.DeeplinkManager

class DesktopDeeplinkLauncher(
    private val deeplinkManager: DeeplinkManager
) : DeeplinkLauncher {

    override fun launch(deeplink: DeepLink) {
        this.deeplinkManager.handleUri(deeplink.uri)
    }
}
