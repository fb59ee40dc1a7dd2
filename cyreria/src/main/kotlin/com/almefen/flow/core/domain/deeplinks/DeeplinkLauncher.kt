package com.almefen.flow.core.domain.deeplinks

/**
 * Opens one of the program's own links, as if it had come from outside.
 */
interface DeeplinkLauncher {
    fun launch(deeplink: DeepLink)
}
